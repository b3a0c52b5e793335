// Facade over Universal Image Loader ImageLoader: loadImage on the one engine (fills the caches).
package imaging;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uilbridge.Engine;
import uilbridge.Options;

public class ImagePreloader {

    private static final ImagePreloader INSTANCE = new ImagePreloader();

    public static ImagePreloader getInstance() {
        return INSTANCE;
    }

    public void load(String uri, ImageSize targetSize, Options options, ImageLoadingListener listener) {
        Engine.loader().loadImage(uri, targetSize, Engine.options(options), listener);
    }
}
