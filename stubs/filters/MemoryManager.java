// Facade over Universal Image Loader ImageLoader: clears the one engine's memory cache.
package filters;

import uilbridge.Engine;

public class MemoryManager {

    private static final MemoryManager INSTANCE = new MemoryManager();

    public static MemoryManager getInstance() {
        return INSTANCE;
    }

    public void clearCache() {
        Engine.clearMemoryCache();
    }
}
