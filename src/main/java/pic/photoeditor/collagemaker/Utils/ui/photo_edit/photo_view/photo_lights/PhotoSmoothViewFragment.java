/*
 * Previews a smoothing effect. GPUImageFaceBlurFilter is given a blurred 200x200 copy of the
 * source and a light barrier worked out from that copy's mean brightness, while the slider sets
 * its shadows value. The copy and the filter are built once, on the first update with a usable
 * source, and the copy is recycled on cancel. In mask mode the slider is hidden and full strength
 * is applied.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageFaceBlurFilter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoSmoothViewFragment extends PhotoBasePercentViewFragment {
    private GPUImageFaceBlurFilter filter;
    /**
     * Owned here: built in updatePercentage and recycled in onCancel.
     */
    private Bitmap bitmapBlur;

    public PhotoSmoothViewFragment(Context context) {
        super(context);
    }

    public PhotoSmoothViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoSmoothViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initMaskFilter() {
        super.initMaskFilter();
        ((ViewGroup) getSeekBar().getParent()).setVisibility(GONE);
        getSeekBar().setPercent(1d);
        updatePercentage(1);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        if(bitmapBlur != null){
            bitmapBlur.recycle();
        }
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_brightness);
        getSeekBar().setFromZero(true);
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        return new PhotoAdjustAction("noisereduction", getSeekBar().getPercent(), getContext());
    }

    @Override
    protected void updatePercentage(float percentage) {
        // Builds the copy and filter once, and only from a live source bitmap.
        if ( filter == null && bitmapBlur == null && gpuImage.getBitmapSrc() != null && !gpuImage.getBitmapSrc().isRecycled()) {
            filter = new GPUImageFaceBlurFilter();
            bitmapBlur = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(), 200, 200, true);
            Bitmap blur = PhotoBlur.blur(bitmapBlur, 3);
            // PhotoBlur.blur may hand back the same bitmap, so the scaled copy is recycled only
            // when a different one comes back.
            if(blur != null && blur != bitmapBlur){
                bitmapBlur.recycle();
            }
            bitmapBlur = blur;

            filter.setBitmap(bitmapBlur);

            Double brighness = 0d;
            for (int x = 0; x < bitmapBlur.getWidth(); x++) {
                for (int y = 0; y < bitmapBlur.getHeight(); y++) {
                    int colorsum = bitmapBlur.getPixel(x, y);
                    // Adds each pixel's mean channel level, from 0 to 1, over all 40000 pixels.
                    brighness += (Color.red(colorsum) + Color.green(colorsum) + Color.blue(colorsum)) * 1.0 / 3 / 255;

                }

            }
            // Example: a mean of 0.54 becomes 0.40 after subtracting 0.14, giving a barrier of
            // 0.60. A mean below 0.14 would give more than 1 and is clamped to 1.
            brighness /= bitmapBlur.getWidth() * bitmapBlur.getHeight();
            brighness -= 0.14;
            brighness = 1.0 - brighness;
            brighness = Math.max(0, brighness);
            brighness = Math.min(1, brighness);
            filter.setLightBarier(brighness.floatValue());

        }

        // With no usable source and no blurred copy, asks the activity to restore its bitmap from
        // undo.
        if((gpuImage == null || gpuImage.getBitmapSrc() == null || gpuImage.getBitmapSrc().isRecycled()) && bitmapBlur == null){

            if(getContext() != null)((PhotoEditActivity)getContext()).restoreFromUndoBitmap();

        }
        if (filter != null){
            gpuImage.setFilter(filter);
            filter.setBitmap(bitmapBlur);
            filter.setHighlights(1f);
            // Shadows run from 1 at slider 0 down to 0.15 at slider 1.
            filter.setShadows(1f - (0.85f * percentage));
        }



    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Smooth";
    }
}
