// Facade over Universal Image Loader ImageLoader (loadImageSync on the one engine).
package lib;

import android.graphics.Bitmap;

import uilbridge.Engine;

public class BitmapLoader {

    private static final BitmapLoader INSTANCE = new BitmapLoader();

    public static BitmapLoader getInstance() {
        return INSTANCE;
    }

    public Bitmap loadBitmap(String uri, BitmapSize targetSize, LoadOptions options) {
        return Engine.loader().loadImageSync(uri, targetSize, Engine.options(options));
    }
}
