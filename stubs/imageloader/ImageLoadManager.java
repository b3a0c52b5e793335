// Facade over Universal Image Loader ImageLoader: clearMemoryCache and loadImageSync on the one
// engine.
package imageloader;

import android.graphics.Bitmap;

import uilbridge.Engine;

public class ImageLoadManager {

    private static final ImageLoadManager INSTANCE = new ImageLoadManager();

    public static ImageLoadManager getInstance() {
        return INSTANCE;
    }

    public void clearMemoryCache() {
        Engine.clearMemoryCache();
    }

    public Bitmap loadBitmapSync(String uri, TargetSize targetSize, ImageOptions options) {
        return Engine.loader().loadImageSync(uri, targetSize, Engine.options(options));
    }
}
