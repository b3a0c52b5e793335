// Facade over Universal Image Loader ImageLoader: hands on to the one engine
// (ImageLoader.getInstance()).
package library;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uilbridge.Engine;

public class ImageLoaderEngine {

    private static final ImageLoaderEngine INSTANCE = new ImageLoaderEngine();

    public static ImageLoaderEngine getInstance() {
        return INSTANCE;
    }

    public Bitmap loadImageSync(String uri, TargetSize targetSize, ImageOptions options) {
        return Engine.loader().loadImageSync(uri, targetSize, Engine.options(options));
    }

    public DiskCache getDiskCache() {
        return Engine.loader().getDiskCache();
    }

    public void displayImage(String uri, ImageAware imageAware, ImageOptions options, ImageLoadingListener listener) {
        Engine.loader().displayImage(uri, imageAware, Engine.options(options), listener);
    }
}
