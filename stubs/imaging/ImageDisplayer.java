// Facade over Universal Image Loader ImageLoader: displayImage on the one engine.
package imaging;

import android.widget.ImageView;

import uilbridge.Engine;

public class ImageDisplayer {

    private static final ImageDisplayer INSTANCE = new ImageDisplayer();

    public static ImageDisplayer getInstance() {
        return INSTANCE;
    }

    public void displayImage(String uri, ImageView view) {
        Engine.loader().displayImage(uri, view);
    }
}
