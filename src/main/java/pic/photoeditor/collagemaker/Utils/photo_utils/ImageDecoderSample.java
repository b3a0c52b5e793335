/*
 * Decodes bitmaps for the image loader, choosing a path from the string in the decoding info's
 * extra. The values "initialLoad" and "initialLoadCollage" (any case) go through a retry loop that
 * raises the sample size after each OutOfMemoryError; any other extra gets a single decode. Every
 * decode opens the stream, reads size and EXIF, resets the stream, decodes with the options from
 * prepareDecodingOptions, then applies scale and orientation. The stream is closed in a finally
 * block.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import imageloader.BaseImageDecoder;
import imageloader.ImageDecodingInfo;
import imageloader.ImageSize;
import imageloader.ImageSizeUtils;
import imageloader.IoUtils;
import imageloader.ViewScaleType;

public class ImageDecoderSample extends BaseImageDecoder {

    @Override
    public BitmapFactory.Options prepareDecodingOptions(ImageSize imageSize, ImageDecodingInfo decodingInfo) {

        // The sample size is fitted to the target size for FIT_INSIDE. A result of 1 means no
        // subsampling.
        int scale = ImageSizeUtils.computeImageSampleSize(imageSize, decodingInfo.targetSize, ViewScaleType.FIT_INSIDE, false);

        if (scale > 1 && loggingEnabled) {

            new StringBuilder("Subsample original image (%1$s) to %2$s (scale = %3$d) [%4$s]\n").append(imageSize).append("\n").append(imageSize.scaleDown(scale)).append("\n").append(Integer.valueOf(scale)).append("\n").append(decodingInfo.imageKey);
        }

        BitmapFactory.Options decodingOptions = decodingInfo.decodingOptions;
        // This writes into the options object owned by decodingInfo and returns that same
        // instance, so callers that change it alter the shared options.
        decodingOptions.inSampleSize = scale;
        return decodingOptions;
    }

    public ImageDecoderSample(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {

        if (imageDecodingInfo.extra instanceof String && "initialLoad".equalsIgnoreCase((String) imageDecodingInfo.extra)) {
            return decodeWithScaling(imageDecodingInfo, 10, false);

        } else if (imageDecodingInfo.extra instanceof String && "initialLoadCollage".equalsIgnoreCase((String) imageDecodingInfo.extra)) {
            return decodeWithScaling(imageDecodingInfo, 10, true);
        }

        return loadImageOldType(imageDecodingInfo);
    }

    /**
     * Tries attempts 0 through maxRetryAttempts inclusive, so 10 means up to 11 decodes. A null
     * bitmap is returned at once without a retry; only OutOfMemoryError retries, and it is
     * rethrown on the last attempt. The final return is reached only when maxRetryAttempts is
     * negative.
     */
    public Bitmap decodeWithScaling(ImageDecodingInfo imageDecodingInfo, int maxRetryAttempts, boolean isCollage) throws IOException {

        Bitmap bitmap;

        for (int retryAttempts = 0; retryAttempts <= maxRetryAttempts; retryAttempts++) {
            try {
                bitmap = tryLoadBitmap(imageDecodingInfo, retryAttempts, isCollage);

                if (bitmap != null) {

                    new StringBuilder("bitmap.width=").append(bitmap.getWidth());

                    new StringBuilder("bitmap.height=").append(bitmap.getHeight());
                }

                return bitmap;
            } catch (OutOfMemoryError e) {
                if (retryAttempts == maxRetryAttempts) {
                    throw e;
                }
            }
        }
        return null;
    }

    private Bitmap loadImageOldType(ImageDecodingInfo imageDecodingInfo) throws IOException {
        Bitmap bitmap;

        InputStream imageStream = getImageStream(imageDecodingInfo);

        try {

            BaseImageDecoder.ImageFileInfo imageInfo = defineImageSizeAndRotation(imageStream, imageDecodingInfo);

            // Reading size and EXIF consumed the stream. The reset result is reassigned because it
            // may be a different stream, and the finally block must close that one.
            imageStream = resetStream(imageStream, imageDecodingInfo);

            bitmap = BitmapFactory.decodeStream(imageStream, null, prepareDecodingOptions(imageInfo.imageSize, imageDecodingInfo));

            if (bitmap == null) {
                new StringBuilder("Image can't be decoded [%s]").append(imageDecodingInfo.imageKey);
            } else {

                // Without EXIF data the bitmap gets no rotation and no flip.
                if (imageInfo == null || imageInfo.exif == null) {
                    bitmap = considerExactScaleAndOrientatiton(bitmap, imageDecodingInfo, 0, false);
                } else {
                    bitmap = considerExactScaleAndOrientatiton(bitmap, imageDecodingInfo, imageInfo.exif.rotation, imageInfo.exif.flipHorizontal);
                }
            }

            if (bitmap != null) {
                new StringBuilder("bitmap.width=").append(bitmap.getWidth());
                new StringBuilder("bitmap.height=").append(bitmap.getHeight());
            }

        } finally {
            IoUtils.closeSilently((Closeable) imageStream);
        }

        return bitmap;
    }

    private Bitmap tryLoadBitmap(ImageDecodingInfo imageDecodingInfo, int retryAttempts, boolean isCollage) throws IOException {
        InputStream imageStream = getImageStream(imageDecodingInfo);
        try {
            Bitmap bitmap;
            BaseImageDecoder.ImageFileInfo imageInfo = defineImageSizeAndRotation(imageStream, imageDecodingInfo);
            imageStream = resetStream(imageStream, imageDecodingInfo);
            BitmapFactory.Options decodingOptions = prepareDecodingOptions(imageInfo.imageSize, imageDecodingInfo);
            // For collage the attempt number is added to the computed size, so 2 on attempt 3
            // gives 5, which BitmapFactory rounds down to 4. Otherwise the computed size is
            // replaced by the attempt number, and attempt 0 decodes at full size because
            // BitmapFactory treats values of 1 or less as 1.
            int increasedSampleSize = decodingOptions.inSampleSize + retryAttempts;
            decodingOptions.inSampleSize = isCollage ? increasedSampleSize : retryAttempts;

            bitmap = BitmapFactory.decodeStream(imageStream, null, decodingOptions);
            if (bitmap == null) {
                new StringBuilder("Image can't be decoded [%s]\n").append(imageDecodingInfo.imageKey);
            } else if (imageInfo == null || imageInfo.exif == null) {
                bitmap = considerExactScaleAndOrientatiton(bitmap, imageDecodingInfo, 0, false);
            } else {
                bitmap = considerExactScaleAndOrientatiton(bitmap, imageDecodingInfo, imageInfo.exif.rotation, imageInfo.exif.flipHorizontal);
            }
            return bitmap;
        } finally {
            IoUtils.closeSilently((Closeable) imageStream);
        }
    }
}
