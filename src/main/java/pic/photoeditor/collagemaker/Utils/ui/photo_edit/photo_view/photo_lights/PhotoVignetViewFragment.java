/*
 * Slider screen that applies a vignette through a GPUImage overlay blend filter. On the first
 * slider update with a usable source bitmap, it draws a quarter-size mask with PhotoVignetDrawable
 * and hands it to the filter. Later updates only set the filter's mix to the slider value.
 * applyFilterChild records the result as a "vignette" adjust action with the slider percent, and
 * onCancel recycles the mask.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoVignetViewFragment extends PhotoBasePercentViewFragment {

    /**
     * Divisor for the mask's size; a 2000x1500 source gets a 500x375 mask. Sources under 4 px on a
     * side give a zero dimension, createBitmap throws, and the catch resets state.
     */
    private static final int MASK_SCALE_DOWN = 4;
    private GPUImageOverlayBlendFilter filter;
    private Bitmap bitmapMask;

    public PhotoVignetViewFragment(Context context) {
        super(context);
    }

    public PhotoVignetViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoVignetViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onImageSetted() {
    }

    @Override
    protected void init() {
        super.init();
        // The slider starts at 0 and is measured from zero, so the initial mix is no effect.
        setTitle(R.string.edit_tool_lights_vignet);
        getSeekBar().setPercent(0);
        getSeekBar().setFromZero(true);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        if (bitmapMask != null) {
            bitmapMask.recycle();
        }
    }



    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Vignette";
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        // Captures the current slider percent under the key "vignette" for the action history.
        return new PhotoAdjustAction("vignette", getSeekBar().getPercent(), getContext());
    }

    @Override
    protected void updatePercentage(float v) {
        // Mask and filter are built once, on the first update with a live source bitmap. A failure
        // clears both, so the next update tries again.
        if (filter == null && bitmapMask == null && gpuImage != null && gpuImage.getBitmapSrc() != null && !gpuImage.getBitmapSrc().isRecycled()) {
            try {
                Bitmap bitmapSrc = gpuImage.getBitmapSrc();
                bitmapMask = Bitmap.createBitmap(bitmapSrc.getWidth() / MASK_SCALE_DOWN, bitmapSrc.getHeight() / MASK_SCALE_DOWN, Bitmap.Config.ARGB_8888);
                PhotoVignetDrawable vignetDrawable = new PhotoVignetDrawable(getContext());
                vignetDrawable.setBounds(0, 0, bitmapMask.getWidth(), bitmapMask.getHeight());
                // Full alpha is used in the mask; strength comes only from the filter mix.
                vignetDrawable.setAlpha(255);
                // Unlike createVignetBitmap, the default transfer mode is kept here rather than
                // SRC.
                vignetDrawable.draw(new Canvas(bitmapMask));
                filter = new GPUImageOverlayBlendFilter();
                filter.setBitmap(bitmapMask);
            } catch (Throwable e) {
                e.printStackTrace();
                if (bitmapMask != null) {
                    bitmapMask.recycle();
                    bitmapMask = null;
                }
                filter = null;
            }
        }
        // With no usable source and no mask, the host activity restores its undo bitmap; the cast
        // requires the context to be a PhotoEditActivity.
        if ((gpuImage ==  null || gpuImage.getBitmapSrc() == null || gpuImage.getBitmapSrc().isRecycled()) && bitmapMask ==  null && getContext() != null) {
            ((PhotoEditActivity) getContext()).restoreFromUndoBitmap();
        }
        // The filter is set again on every update before its mix is changed.
        if (filter != null && gpuImage != null) {
            gpuImage.setFilter(filter);
            filter.setMix(v);
        }
    }
}
