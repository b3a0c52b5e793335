// Facade over Universal Image Loader ImageLoader (loadImageSync on the one engine).
package loader;

import android.graphics.Bitmap;

import uilbridge.Engine;

public class BitmapLoader {

    private static final BitmapLoader INSTANCE = new BitmapLoader();

    public static BitmapLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronous load (the engine's loadImageSync, which takes no listener; the callers pass
     * none).
     */
    public Bitmap load(String uri, TargetSize targetSize, ImageCallback callback) {
        return Engine.loader().loadImageSync(uri, targetSize);
    }
}
