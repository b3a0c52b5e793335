// Facade over Universal Image Loader ImageLoader: clears the one engine's memory cache.
package memory;

import uilbridge.Engine;

public class MemoryCleaner {

    private static final MemoryCleaner INSTANCE = new MemoryCleaner();

    public static MemoryCleaner getInstance() {
        return INSTANCE;
    }

    public void release() {
        Engine.clearMemoryCache();
    }
}
