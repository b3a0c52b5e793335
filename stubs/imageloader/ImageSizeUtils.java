// Facade over Universal Image Loader ImageSizeUtils (final).
package imageloader;

import uilbridge.Engine;

public class ImageSizeUtils {

    public static int computeImageSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType,
                                             boolean powerOf2Scale) {
        return com.nostra13.universalimageloader.utils.ImageSizeUtils.computeImageSampleSize(srcSize, targetSize,
                Engine.viewScaleType(viewScaleType), powerOf2Scale);
    }
}
