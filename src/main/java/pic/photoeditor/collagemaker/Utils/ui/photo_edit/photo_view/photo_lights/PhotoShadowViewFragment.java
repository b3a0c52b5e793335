/*
 * Previews the shadows adjustment with the same highlight/shadow filter setup as the light tool. A
 * blurred 100x100 copy and a brightness threshold are built once; each update then fixes
 * highlights at 1 and sets shadows from the slider. If the source is gone and no blur exists, the
 * hosting PhotoEditActivity is asked to restore from its undo bitmap.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowBlurFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoShadowViewFragment extends PhotoBasePercentViewFragment {

    private GPUImageHighlightShadowBlurFilter filter;
    private Bitmap bitmapBlur;

    public PhotoShadowViewFragment(Context context) {
        super(context);
    }

    public PhotoShadowViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoShadowViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_shadow);
        getSeekBar().setPercent(0.5);
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        // The stored value is slider*2 - 1, so 0.5 becomes 0.
        PhotoAdjustAction photoAction = new PhotoAdjustAction("shadows", getSeekBar().getPercent() * 2.0 - 1.0, getContext());
        return photoAction;
    }


    @Override
    protected void onCancel() {
        super.onCancel();
        if(bitmapBlur != null){
            bitmapBlur.recycle();
        }
    }

    /**
     * Left empty, so receiving an image does not itself call updatePercentage here.
     */
    @Override
    protected void onImageSetted() {

    }

    @Override
    protected void updatePercentage(float percentage) {
        // Guarded so that the blur copy and the threshold are computed only once per view, and
        // only while a usable source exists.
        if (filter == null && bitmapBlur == null && gpuImage.getBitmapSrc() != null && !gpuImage.getBitmapSrc().isRecycled()) {
            filter = new GPUImageHighlightShadowBlurFilter();
            Bitmap bitmapSrc = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(), 100, 100, true);
            bitmapBlur = PhotoBlur.blur(bitmapSrc, 10);
            if (bitmapBlur != null && bitmapBlur != bitmapSrc) {
                bitmapSrc.recycle();
            }
            filter.setBitmap(bitmapBlur);
            new StringBuilder("bitmap created ").append(bitmapBlur);

            // The light barrier follows the inverted mean brightness of the blurred preview
            double b = 0;

            for (int x = 0; x < bitmapBlur.getWidth(); x++) {
                for (int y = 0; y < bitmapBlur.getHeight(); y++) {
                    int color = bitmapBlur.getPixel(x, y);
                    double bb = (Color.red(color) + Color.green(color) + Color.blue(color)) * 1. / 3. / 255.;
                    b += bb;
                }
            }

            // For example, a mean brightness of 0.3 gives 0.7 + 0.14 = 0.84, inside the clamp, and
            // a mean of 0.95 gives 0.19.
            b = 1. - b / (bitmapBlur.getWidth() * bitmapBlur.getHeight());
            b += 0.14;
            b = Math.max(0, b);
            b = Math.min(1, b);

            filter.setLightBarier((float) b);

            new StringBuilder("bitmap created ").append(bitmapBlur);
        }
        if (gpuImage == null || gpuImage.getBitmapSrc() == null || gpuImage.getBitmapSrc().isRecycled()) {
            if (bitmapBlur == null) {
                if (getContext() != null) {
                    ((PhotoEditActivity) getContext()).restoreFromUndoBitmap();
                }
            }

        }
        if (filter != null) {
            gpuImage.setFilter(filter);
            // The blur bitmap is bound again on every update, not only when it is created.
            filter.setBitmap(bitmapBlur);
            filter.setHighlights((float)1);
            // Slider 0 gives -1, 0.5 gives 0 and 1 gives 1, the same mapping that applyFilterChild
            // stores.
            percentage = (float) (percentage*2 -1);
            filter.setShadows(percentage);
        }
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Shadows";
    }


}
