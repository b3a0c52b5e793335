// Facade over Universal Image Loader ImageLoader: clears the one engine's memory cache.
package external;

import uilbridge.Engine;

public class ImageCacheManager {

    private static final ImageCacheManager INSTANCE = new ImageCacheManager();

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    public void clearMemoryCache() {
        Engine.clearMemoryCache();
    }
}
