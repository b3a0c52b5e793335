// Facade over Universal Image Loader ImageLoader: clearMemoryCache and loadImageSync on the one
// engine.
package imageloader;

import android.graphics.Bitmap;

import uilbridge.Engine;

public class BitmapCacheLoader {

    private static final BitmapCacheLoader INSTANCE = new BitmapCacheLoader();

    public static BitmapCacheLoader getInstance() {
        return INSTANCE;
    }

    public void clearMemoryCache() {
        Engine.clearMemoryCache();
    }

    public Bitmap loadBitmap(String uri, TargetSize targetSize, BitmapLoadOptions options) {
        return Engine.loader().loadImageSync(uri, targetSize, Engine.options(options));
    }
}
