// Helper for the image-loader facades: base of the named options builders. Callers write these
// public fields directly (the union of the names the code uses); toUil hands them on to a
// Universal Image Loader DisplayImageOptions.Builder.
package uilbridge;

import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class OptionsBuilder {

    public boolean cacheInMemory;
    public boolean cacheOnDisk;
    public boolean considerExif;
    public boolean considerExifParams;
    public boolean resetViewBeforeLoading;
    public int delayBeforeLoading;
    /** Both go to extraForDownloader (the decoder reads "initialLoad" / "initialLoadCollage"). */
    public Object tag;
    public Object extraTag;
    /** All three go to showImageOnLoading. */
    public Drawable stubImage;
    public Drawable loadingDrawable;
    public Drawable imageOnLoading;
    /** Any package's scale enum; mapped by name to the engine's ImageScaleType. */
    public Enum<?> scaleType;
    public Enum<?> scaleMode;
    public Enum<?> imageScaleType;

    protected DisplayImageOptions.Builder toUil() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(considerExif || considerExifParams)
                .resetViewBeforeLoading(resetViewBeforeLoading)
                .delayBeforeLoading(delayBeforeLoading)
                .extraForDownloader(tag != null ? tag : extraTag);
        Drawable loading = stubImage != null ? stubImage : loadingDrawable != null ? loadingDrawable : imageOnLoading;
        if (loading != null) {
            builder.showImageOnLoading(loading);
        }
        Enum<?> scale = imageScaleType != null ? imageScaleType : scaleType != null ? scaleType : scaleMode;
        if (scale != null) {
            builder.imageScaleType(Engine.imageScaleType(scale));
        }
        return builder;
    }
}
