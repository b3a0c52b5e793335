/*
 * Softens the image with a face-blur GPU filter fed by a small blurred copy of the source, with
 * the slider driving the filter's shadows value. The first updatePercentage call with a usable
 * source builds that copy and a brightness threshold, and later calls only update the filter. The
 * blurred copy is recycled on cancel, and a "noisereduction" action stores the raw slider percent.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageFaceBlurFilter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoFaceBlurViewFragment extends PhotoBasePercentViewFragment {
    public PhotoFaceBlurViewFragment(Context context) {
        super(context);
    }

    public PhotoFaceBlurViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoFaceBlurViewFragment(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_face_blur);

        getSeekBar().setCountItems(10);
        getSeekBar().setPercent(0.0);
        getSeekBar().setFromZero(true);
    }

    /**
     * A 200x200 blurred copy of the source. It is null until first built and is recycled in
     * onCancel.
     */
    private Bitmap bitmapBlur;

    @Override
    protected void onCancel() {
        super.onCancel();
        if (bitmapBlur != null)
            bitmapBlur.recycle();
    }

    /**
     * Left empty; the blur copy is built on demand in updatePercentage instead.
     */
    @Override
    protected void onImageSetted() {
    }

    private GPUImageFaceBlurFilter filter;

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        return new PhotoAdjustAction("noisereduction", getSeekBar().getPercent(), getContext());
    }

    @Override
    protected void updatePercentage(float percentage) {
        if (filter == null && bitmapBlur == null && gpuImage.getBitmapSrc() != null && !gpuImage.getBitmapSrc().isRecycled()) {
            filter = new GPUImageFaceBlurFilter();
            // Scaled to 200x200 regardless of aspect ratio, then blurred with radius 3. If the
            // blur returns a new bitmap, the scaled one is recycled.
            bitmapBlur = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(), 200, 200, true);
            Bitmap bitmapScaled = PhotoBlur.blur(bitmapBlur, 3);
            if (bitmapScaled != null && bitmapScaled != bitmapBlur)
                bitmapBlur.recycle();
            bitmapBlur = bitmapScaled;
            filter.setBitmap(bitmapBlur);

            new StringBuilder().append("bitmap created ").append(bitmapBlur).toString();

            // Averages brightness over all 40000 pixels, taking each pixel's channel mean on a
            // 0..1 scale. The barrier is 1 - mean + 0.14, clamped to 0..1, so a mean of 0.5 gives
            // 0.64, 0.9 gives 0.24, and 0.05 gives 1.0.
            double sumBrightness = 0;
            for (int x = 0; x < bitmapBlur.getWidth(); x++) {
                for (int y = 0; y < bitmapBlur.getHeight(); y++) {
                    int color = bitmapBlur.getPixel(x, y);
                    sumBrightness += 1.0 * (Color.red(color) + Color.green(color) + Color.blue(color)) / 3.0 / 255.0;
                }
            }
            sumBrightness = 1.0 * sumBrightness / (bitmapBlur.getWidth() * bitmapBlur.getHeight());
            double lightBarrier = 1.0 - sumBrightness;
            lightBarrier = Math.max(0.0, lightBarrier + 0.14);
            lightBarrier = Math.min(1.0, lightBarrier);
            filter.setLightBarier((float) (lightBarrier));

            new StringBuilder().append("bitmap created ").append(bitmapBlur).toString();
        }

        // With no usable source and no blur copy, this asks the activity to restore its bitmap
        // from undo history. The cast requires the context to be a PhotoEditActivity.
        if ((gpuImage == null || gpuImage.getBitmapSrc() == null || gpuImage.getBitmapSrc().isRecycled()) &&
                bitmapBlur == null && getContext() != null)
            ((PhotoEditActivity)getContext()).restoreFromUndoBitmap();

        if (filter != null) {
            gpuImage.setFilter(filter);
            filter.setBitmap(bitmapBlur);
            filter.setHighlights(1.0f);
            // Shadows run from 1.0 at slider 0 down to 0.15 at full; 0.5 gives 0.575. Highlights
            // stay at 1.
            filter.setShadows(1.0f - percentage * 0.85f);
        }
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.ReduceNoise";
    }
}
