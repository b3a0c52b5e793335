// Facade over Universal Image Loader ImageSize.
package loader;

public class TargetSize extends com.nostra13.universalimageloader.core.assist.ImageSize {

    public TargetSize(int width, int height) {
        super(width, height);
    }
}
