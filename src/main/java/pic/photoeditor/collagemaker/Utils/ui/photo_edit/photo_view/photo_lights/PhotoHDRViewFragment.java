/*
 * Adjusts an HDR effect on the photo through a GPUImage HDR filter, driven by the percent seek bar
 * of the base fragment. On the first update it builds a small blurred preview of the source and
 * uses its average brightness to set the filter's light barrier. After that, each seek bar change
 * sets the filter's shadows, and applying records an "hdr" PhotoAdjustAction with the same
 * percent.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHdrFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.PhotoShopNotifyControllerOnlyPro;

public class PhotoHDRViewFragment extends PhotoBasePercentViewFragment {
    private Bitmap bitmapBlur;
    private GPUImageHdrFilter filter;
    private GPUImageFilterGroup mixFilter;
    private PhotoShopNotifyControllerOnlyPro shopController;

    public PhotoHDRViewFragment(Context context) {
        super(context);
    }

    public PhotoHDRViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoHDRViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected PhotoAdjustAction applyFilterChild() {
        // History action keyed "hdr" with the seek bar's current percent.
        return new PhotoAdjustAction("hdr", getSeekBar().getPercent(), getContext());
    }

    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_hdr);
        // Starts at zero strength, counting up from zero.
        getSeekBar().setPercent(0.0d);
        getSeekBar().setFromZero(true);
        getSeekBar().setCountItems(10);
    }

    protected void onCancel() {
        super.onCancel();
        // Frees the blurred preview and hides the pro-only shop notice that show added.
        if (this.bitmapBlur != null) {
            this.bitmapBlur.recycle();
        }

        if (shopController != null) {
            shopController.hide();
        }
    }

    protected void onImageSetted() {
    }

    protected void onApplay() {
        super.onApplay();
    }

    public void show(PhotoEditActivity activity) {
        super.show(activity);
        // The notice is attached to the activity's main layout and hidden again in onCancel.
        shopController = new PhotoShopNotifyControllerOnlyPro();
        shopController.show(activity.getMainLayout());
    }

    protected void  updatePercentage( float percentage) {
        // Built once per view: the filter and preview stay set after the first call that has a
        // usable source.
        if (filter == null && bitmapBlur == null && gpuImage.getBitmapSrc() != null && !gpuImage.getBitmapSrc().isRecycled()) {
            filter = new GPUImageHdrFilter();
            // 100 x 100 keeps the brightness scan at 10,000 pixels.
            bitmapBlur = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(), 100, 100, true);
            Bitmap bitmap2 = PhotoBlur.blur(bitmapBlur, 3);
            // When blurring returned a new bitmap, the scaled one is no longer needed.
            if (bitmap2 != null && bitmap2 != bitmapBlur) {
                bitmapBlur.recycle();
            }
            bitmapBlur = bitmap2;
            filter.setBitmap(bitmap2);

            StringBuilder stringBuilder0 = new StringBuilder();
            stringBuilder0.append("bitmap created ");
            stringBuilder0.append(bitmapBlur);
            // Average brightness of the blurred preview decides the light barrier
            double baseline = 0.0d;
            for (int i = 0; i < bitmapBlur.getWidth(); i++) {
                for (int j = 0; j < bitmapBlur.getHeight(); j++) {
                    int color = bitmapBlur.getPixel(i, j);
                    baseline += (Color.red(color) + Color.green(color) + Color.blue(color)) * 1.0d / 3.0d / 255.0d;
                }
            }
            // Mean brightness in 0..1 is inverted, raised by 0.14 and clamped. A mean of 0.5 gives
            // 0.64, and a dark mean of 0.1 gives 1.04, clamped to 1.
            double axis = Math.min(Math.max(0.0d, (1.0d - (baseline / ((double) (bitmapBlur.getWidth() * bitmapBlur.getHeight())))) + 0.14d), 1.0d);
            filter.setLightBarier((float) axis);

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("bitmap created ");
            stringBuilder.append(bitmapBlur);
        }
        // With no usable source and no preview, the activity restores its photo from the undo
        // bitmap.
        if ((gpuImage == null || gpuImage.getBitmapSrc() == null || gpuImage.getBitmapSrc().isRecycled()) && bitmapBlur == null && getContext() != null) {
            ((PhotoEditActivity) getContext()).restoreFromUndoBitmap();
        }
        if (filter != null) {
            gpuImage.setFilter(filter);
            filter.setBitmap(bitmapBlur);
            // The seek bar percent drives the shadows amount.
            filter.setShadows(percentage);
        }
    }

    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.HDR";
    }
}
