// Facade over Universal Image Loader ImageDecodingInfo: the engine's decoding info rebuilt, with
// public fields.
package imageloader;

import android.graphics.BitmapFactory;

public class ImageDecodingInfo extends com.nostra13.universalimageloader.core.decode.ImageDecodingInfo {

    public final ImageSize targetSize;
    public final String imageKey;
    /** The options the decode uses (this info's own copy). */
    public final BitmapFactory.Options decodingOptions;
    /** The options' extra for the downloader (tag / extraTag). */
    public final Object extra;

    private ImageDecodingInfo(com.nostra13.universalimageloader.core.decode.ImageDecodingInfo info) {
        super(info.getImageKey(), info.getImageUri(), info.getOriginalImageUri(), info.getTargetSize(),
                info.getViewScaleType(), info.getDownloader(),
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                        .imageScaleType(info.getImageScaleType())
                        .extraForDownloader(info.getExtraForDownloader())
                        .considerExifParams(info.shouldConsiderExifParams())
                        .decodingOptions(info.getDecodingOptions())
                        .build());
        targetSize = new ImageSize(getTargetSize().getWidth(), getTargetSize().getHeight());
        imageKey = getImageKey();
        decodingOptions = getDecodingOptions();
        extra = getExtraForDownloader();
    }

    static ImageDecodingInfo of(com.nostra13.universalimageloader.core.decode.ImageDecodingInfo info) {
        if (info == null || info instanceof ImageDecodingInfo) {
            return (ImageDecodingInfo) info;
        }
        return new ImageDecodingInfo(info);
    }
}
