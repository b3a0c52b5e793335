// Facade over Universal Image Loader ImageSize.
package imageloader;

public class TargetSize extends ImageSize {

    public TargetSize(int width, int height) {
        super(width, height);
    }
}
