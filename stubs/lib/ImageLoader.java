// Facade over Universal Image Loader ImageLoader: hands on to the one engine
// (ImageLoader.getInstance()).
package lib;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import uilbridge.Engine;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronous load (the engine's loadImageSync); the engine's synchronous call takes no
     * listener, and the callers pass none.
     */
    public Bitmap load(String uri, ImageLoadingListener listener, ImageOptions options) {
        return Engine.loader().loadImageSync(uri, Engine.options(options));
    }

    public Bitmap loadImageSync(String uri, ImageSize targetSize, ImageOptions options) {
        return Engine.loader().loadImageSync(uri, targetSize, Engine.options(options));
    }

    public void displayImage(String uri, ImageView view, ImageOptions options,
                             com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        Engine.loader().displayImage(uri, view, Engine.options(options), listener);
    }

    public void displayImage(String uri, ImageAware imageAware, DisplayOptions options,
                             com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        Engine.loader().displayImage(uri, imageAware, Engine.options(options), listener);
    }
}
