// Facade over Universal Image Loader ImageLoader under obfuscated names: hands on to the one
// engine (ImageLoader.getInstance()).
package app.filters;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uilbridge.Engine;

public class ash {

    private static final ash INSTANCE = new ash();

    /** getInstance */
    public static ash a() {
        return INSTANCE;
    }

    /** clearMemoryCache */
    public void a_5() {
        Engine.clearMemoryCache();
    }

    /** displayImage */
    public void a(String uri, ImageView view) {
        Engine.loader().displayImage(uri, view);
    }

    /** displayImage */
    public void a(String uri, ImageView view, asg options) {
        Engine.loader().displayImage(uri, view, Engine.options(options));
    }

    /** displayImage */
    public void a(String uri, ImageView view, asg options, ImageLoadingListener listener) {
        Engine.loader().displayImage(uri, view, Engine.options(options), listener);
    }

    /** displayImage */
    public void a(String uri, ImageAware imageAware, asg options) {
        Engine.loader().displayImage(uri, imageAware, Engine.options(options));
    }

    /** loadImage with no listener: fills the caches */
    public void a(String uri, ImageSize targetSize) {
        Engine.loader().loadImage(uri, targetSize, null);
    }

    /** loadImageSync */
    public Bitmap a(String uri, ImageSize targetSize, asg options) {
        return Engine.loader().loadImageSync(uri, targetSize, Engine.options(options));
    }
}
