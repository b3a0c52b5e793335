// Facade over Universal Image Loader ImageLoader: clearMemoryCache and loadImageSync on the one
// engine.
package app.filters;

import android.graphics.Bitmap;

import uilbridge.Engine;

public class BitmapLoader {

    private static final BitmapLoader INSTANCE = new BitmapLoader();

    public static BitmapLoader getInstance() {
        return INSTANCE;
    }

    public void clearMemoryCache() {
        Engine.clearMemoryCache();
    }

    public Bitmap loadBitmap(String uri, TargetSize targetSize, LoadOptions options) {
        return Engine.loader().loadImageSync(uri, targetSize, Engine.options(options));
    }
}
