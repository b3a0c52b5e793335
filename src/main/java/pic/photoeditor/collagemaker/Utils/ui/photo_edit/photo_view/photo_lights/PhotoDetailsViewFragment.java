/*
 * Reuses the clarity-filter setup of the clarity screen but runs it at a fixed strength.
 * initMaskFilter hides the seek bar's container, sets the percent to 1 and applies it at once. The
 * first updatePercentage with a live source bitmap builds a blurred 100x100 thumbnail and a light
 * barrier from its brightness. Later calls only reapply shadows scaled by SCALE_PERCENRT, and
 * cancelling recycles the thumbnail.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import jp.co.cyberagent.android.gpuimage.GPUImageClarityFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoDetailsViewFragment extends PhotoBasePercentViewFragment {
    /**
     * Scale applied to the -1..1 value for both the shadows setting and the recorded action, so a
     * full percent of 1 becomes 1.5.
     */
    public static final float SCALE_PERCENRT = 1.5f;
    private GPUImageClarityFilter filter;
    private Bitmap bitmapBlur;

    public PhotoDetailsViewFragment(Context context) {
        super(context);
    }

    public PhotoDetailsViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initMaskFilter() {
        super.initMaskFilter();
        // The seek bar's parent is cast to ViewGroup and hidden, so the user cannot change the
        // value. updatePercentage(1f) then applies shadows of 1.5.
        ViewGroup sb = (ViewGroup) getSeekBar().getParent();
        sb.setVisibility(View.GONE);
        getSeekBar().setPercent(1d);
        updatePercentage(1f);

    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        // Percent 1 records (1 * 2 - 1) * 1.5 = 1.5 under the "clarity" action name.
        return new PhotoAdjustAction("clarity", (getSeekBar().getPercent() * 2 - 1) * SCALE_PERCENRT, getContext());
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        if (bitmapBlur != null) bitmapBlur.recycle();
    }

    public PhotoDetailsViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_brightness);
        getSeekBar().setFromZero(true);
    }


    @Override
    protected void updatePercentage(float percentFloat) {
        // One-time setup with the same guard as the clarity screen: both fields must be null and
        // the source bitmap present and not recycled.
        if (filter == null && bitmapBlur == null && gpuImage != null && gpuImage.getBitmapSrc() != null && !gpuImage.getBitmapSrc().isRecycled()) {
            filter = new GPUImageClarityFilter();
            bitmapBlur = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(), 100, 100, true);
            Bitmap blur = PhotoBlur.blur(bitmapBlur, 3);
            if (blur != null && blur != bitmapBlur) {
                bitmapBlur.recycle();
            }
            // If blur returns null the unblurred thumbnail is kept, so bitmapBlur stays non-null
            // for the brightness loop below.
            if (blur != null) bitmapBlur = blur;

            filter.setBitmap(bitmapBlur);

            new StringBuilder("bitmap created ").append(bitmapBlur);

            // Average brightness of the blurred preview decides the light barrier
            double spread = 0d;
            for (int i = 0; i < bitmapBlur.getWidth(); i++) {
                for (int j = 0; j < bitmapBlur.getHeight(); j++) {
                    int color = bitmapBlur.getPixel(i, j);
                    int gray = Color.red(color) + Color.green(color) + Color.blue(color);
                    spread += gray * 1d / 3d / 255d;
                }
            }

            // Takes the thumbnail's average 0..1 brightness from 1, raises the result by 0.14 and
            // clamps it to 0..1; a mid-gray thumbnail at 0.5 gives 0.64.
            double clarity = 1d - spread / (bitmapBlur.getWidth() * bitmapBlur.getHeight());

            clarity = clarity + 0.14d;
            clarity = Math.max(0, clarity);
            clarity = Math.min(1d, clarity);

            filter.setLightBarier((float) clarity);

            new StringBuilder("bitmap created ").append(bitmapBlur);
        }

        // Without a source bitmap or thumbnail, the host PhotoEditActivity restores its undo
        // bitmap; the context must be that activity.
        if ((gpuImage == null || gpuImage.getBitmapSrc() == null || gpuImage.getBitmapSrc().isRecycled()) && bitmapBlur == null&& getContext() != null) {
            ((PhotoEditActivity)getContext()).restoreFromUndoBitmap();
        }


        if (filter != null) {
            gpuImage.setFilter(filter);
            filter.setBitmap(bitmapBlur);
            float contrast = 1f;
            filter.setHighlights(contrast);
            // Shadows range over -1.5..1.5: percent 0.5 gives 0 and percent 1 gives 1.5.
            filter.setShadows((percentFloat * 2 - 1) * SCALE_PERCENRT);
        }

    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Details";
    }

}
