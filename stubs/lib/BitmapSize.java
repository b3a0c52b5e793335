// Facade over Universal Image Loader ImageSize.
package lib;

public class BitmapSize extends com.nostra13.universalimageloader.core.assist.ImageSize {

    public BitmapSize(int width, int height) {
        super(width, height);
    }
}
