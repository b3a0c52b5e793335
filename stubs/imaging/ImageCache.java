// Facade over Universal Image Loader ImageLoader: the one engine's memory cache.
package imaging;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import uilbridge.Engine;

public class ImageCache {

    private static final ImageCache INSTANCE = new ImageCache();

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    public MemoryCache getMemoryCache() {
        return Engine.loader().getMemoryCache();
    }

    public void clearMemoryCache() {
        Engine.clearMemoryCache();
    }
}
