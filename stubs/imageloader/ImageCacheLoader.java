// Facade over Universal Image Loader ImageLoader: clearMemoryCache and loadImageSync on the one
// engine.
package imageloader;

import android.graphics.Bitmap;

import uilbridge.Engine;

public class ImageCacheLoader {

    private static final ImageCacheLoader INSTANCE = new ImageCacheLoader();

    public static ImageCacheLoader getInstance() {
        return INSTANCE;
    }

    public void clearMemoryCache() {
        Engine.clearMemoryCache();
    }

    public Bitmap loadBitmap(String uri, TargetSize targetSize, LoadOptions options) {
        return Engine.loader().loadImageSync(uri, targetSize, Engine.options(options));
    }
}
