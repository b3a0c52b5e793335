// Facade over Universal Image Loader BaseImageDecoder, typed on this package's ImageSize and
// ImageDecodingInfo. The engine calls the library-typed decode and prepareDecodingOptions; they
// hand on to the overloads here, which subclasses override.
package imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BaseImageDecoder extends com.nostra13.universalimageloader.core.decode.BaseImageDecoder {

    public BaseImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public final Bitmap decode(com.nostra13.universalimageloader.core.decode.ImageDecodingInfo decodingInfo)
            throws IOException {
        return decode(ImageDecodingInfo.of(decodingInfo));
    }

    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        return super.decode(decodingInfo);
    }

    @Override
    protected final BitmapFactory.Options prepareDecodingOptions(
            com.nostra13.universalimageloader.core.assist.ImageSize imageSize,
            com.nostra13.universalimageloader.core.decode.ImageDecodingInfo decodingInfo) {
        return prepareDecodingOptions(new ImageSize(imageSize.getWidth(), imageSize.getHeight()),
                ImageDecodingInfo.of(decodingInfo));
    }

    protected BitmapFactory.Options prepareDecodingOptions(ImageSize imageSize, ImageDecodingInfo decodingInfo) {
        return super.prepareDecodingOptions(imageSize, decodingInfo);
    }

    protected ImageFileInfo defineImageSizeAndRotation(InputStream imageStream, ImageDecodingInfo decodingInfo)
            throws IOException {
        com.nostra13.universalimageloader.core.decode.BaseImageDecoder.ImageFileInfo info =
                super.defineImageSizeAndRotation(imageStream, decodingInfo);
        return new ImageFileInfo(new ImageSize(info.imageSize.getWidth(), info.imageSize.getHeight()), info.exif);
    }

    /**
     * The library's image file info with the size in this package's type.
     */
    public static class ImageFileInfo {

        public final ImageSize imageSize;
        public final ExifInfo exif;

        ImageFileInfo(ImageSize imageSize, ExifInfo exif) {
            this.imageSize = imageSize;
            this.exif = exif;
        }
    }
}
