// Facade over Universal Image Loader ImageSize.
package imageloader;

public class ImageSizeSpec extends ImageSize {

    public ImageSizeSpec(int width, int height) {
        super(width, height);
    }
}
