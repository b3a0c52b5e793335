// Facade over Universal Image Loader ImageSize.
package app.filters;

public class asr extends com.nostra13.universalimageloader.core.assist.ImageSize {

    public asr(int width, int height) {
        super(width, height);
    }
}
