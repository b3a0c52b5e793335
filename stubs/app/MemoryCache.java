// Facade over Universal Image Loader ImageLoader: clears the one engine's memory cache.
package app;

import uilbridge.Engine;

public class MemoryCache {

    private static final MemoryCache INSTANCE = new MemoryCache();

    public static MemoryCache getInstance() {
        return INSTANCE;
    }

    public void clear() {
        Engine.clearMemoryCache();
    }
}
