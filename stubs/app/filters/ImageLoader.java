// Facade over Universal Image Loader ImageLoader: hands on to the one engine
// (ImageLoader.getInstance()); with(context) is a Glide-style request.
package app.filters;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import uilbridge.Engine;
import uilbridge.Request;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public static Request with(Context context) {
        return new Request();
    }

    public void displayImage(String uri, ImageAware imageAware, DisplayOptions options) {
        Engine.loader().displayImage(uri, imageAware, Engine.options(options));
    }

    public void displayImage(String uri, ImageView view, DisplayOptions options) {
        Engine.loader().displayImage(uri, view, Engine.options(options));
    }
}
