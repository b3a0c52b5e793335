// Facade over Universal Image Loader ImageLoader: hands on to the one engine
// (ImageLoader.getInstance()).
package app;

import android.graphics.Bitmap;

import uilbridge.Engine;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void clearMemoryCache() {
        Engine.clearMemoryCache();
    }

    /**
     * Synchronous (the engine's loadImageSync).
     */
    public Bitmap loadImage(String uri, ImageSize targetSize, DisplayOptions options) {
        return Engine.loader().loadImageSync(uri, targetSize, Engine.options(options));
    }
}
