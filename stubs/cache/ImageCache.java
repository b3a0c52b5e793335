// Facade over Universal Image Loader ImageLoader: clears the one engine's memory cache.
package cache;

import uilbridge.Engine;

public class ImageCache {

    private static final ImageCache INSTANCE = new ImageCache();

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    public void clearMemoryCache() {
        Engine.clearMemoryCache();
    }
}
