// Facade over Universal Image Loader ImageLoader: clears the one engine's memory cache.
package lib;

import uilbridge.Engine;

public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void clearCache() {
        Engine.clearMemoryCache();
    }
}
