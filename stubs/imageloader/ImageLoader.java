// Facade over Universal Image Loader ImageLoader: hands on to the one engine
// (ImageLoader.getInstance()).
package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import uilbridge.Engine;
import uilbridge.Request;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();
    private static final DiskCache DISK_CACHE = new DiskCache();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public static Request with(Context context) {
        return new Request();
    }

    public void clearMemoryCache() {
        Engine.clearMemoryCache();
    }

    public MemoryCache getMemoryCache() {
        return Engine.loader().getMemoryCache();
    }

    /**
     * Gives a wrapper with only getFile and clear, unlike Universal Image Loader's getDiskCache,
     * which gives the engine's DiskCache itself, which can also save, remove and report its
     * directory.
     */
    public DiskCache getDiskCache() {
        return DISK_CACHE;
    }

    public void displayImage(String uri, ImageAware imageAware) {
        Engine.loader().displayImage(uri, imageAware);
    }

    public void displayImage(String uri, ImageAware imageAware, ImageLoadOptions options,
                             ImageLoadingListener listener) {
        Engine.loader().displayImage(uri, imageAware, Engine.options(options), listener);
    }

    public void displayImage(String uri, ImageView view, DisplayOptions options, ImageLoadingListener listener) {
        Engine.loader().displayImage(uri, view, Engine.options(options), listener);
    }

    /**
     * Loads into no view (the engine's loadImage): the listener gets the bitmap.
     */
    public void displayImage(String uri, ImageSize targetSize, DisplayOptions options,
                             ImageLoadingListener listener) {
        Engine.loader().loadImage(uri, targetSize, Engine.options(options), listener);
    }

    public void loadImage(String uri, ImageSize targetSize, ImageLoadOptions options, ImageLoadingListener listener) {
        Engine.loader().loadImage(uri, targetSize, Engine.options(options), listener);
    }

    public Bitmap loadImageSync(String uri, ImageSize targetSize, DisplayImageOptions options) {
        return Engine.loader().loadImageSync(uri, targetSize, Engine.options(options));
    }

    /**
     * The engine's disk cache under the names the callers use.
     */
    public static class DiskCache {

        public File getFile(String uri) {
            return Engine.loader().getDiskCache().get(uri);
        }

        public void clear() {
            Engine.loader().clearDiskCache();
        }
    }
}
