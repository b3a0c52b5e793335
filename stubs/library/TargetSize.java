// Facade over Universal Image Loader ImageSize.
package library;

public class TargetSize extends com.nostra13.universalimageloader.core.assist.ImageSize {

    public TargetSize(int width, int height) {
        super(width, height);
    }
}
