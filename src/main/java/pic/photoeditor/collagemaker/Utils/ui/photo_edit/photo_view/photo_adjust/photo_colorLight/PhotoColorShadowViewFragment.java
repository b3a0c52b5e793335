/*
 * Drives a color-shadows adjustment built the same way as the highlights tool: a seek bar and
 * color panel feed a GPUImageColorLightFilter made lazily from a blurred 100×100 copy of the
 * source. A color pick runs through updateColor, which calls updatePercentage first so the filter
 * exists before its RGB constants are written, then requests a render. Here the slider moves the
 * shadows value while highlights stay fixed at 1. applyFilterChild records the slider and color as
 * an action, and the thumbnail is recycled on cancel.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_colorLight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageColorLightFilter;

import kotlin.Unit;
import external.SingleArgFunction;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBasePercentViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBlur;

public class PhotoColorShadowViewFragment extends PhotoBasePercentViewFragment {

    private PhotoColorSelectorPanel colorSelectorPanel;
    private GPUImageColorLightFilter filter;
    /**
     * Blurred thumbnail shared with the filter; it is created once and freed in onCancel.
     */
    private Bitmap bitmapBlur;

    public PhotoColorShadowViewFragment(Context context) {
        super(context);
    }

    public PhotoColorShadowViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoColorShadowViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected int getBaseLayout() {
        return R.layout.view_edit_lights_sun_color_light;
    }

    @Override
    public void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_color_shadow);
        getSeekBar().setPercent(0.5);
        setPurchaseBySubscription(true);
        colorSelectorPanel = findViewById(R.id.colorSelectorPanel);
        colorSelectorPanel.setListener((SingleArgFunction) color -> onColorSelected((Integer) color));
    }

    /**
     * Defaults to opaque white, which is stored as "ffffffff" if committed unchanged.
     */
    private Integer color = Color.WHITE;

    final Unit onColorSelected(Integer selectedColor) {
        this.color = selectedColor;
        updateColor();
        return null;
    }

    private void updateColor() {
        updatePercentage((float) (1.0 * getSeekBar().getPercent()));
        if (filter != null) {
            // Channels go from 0–255 to 0–1, e.g. a green of 64 gives about 0.251.
            filter.setRConst(Color.red(color) * 1.0f / 255.0f);
            filter.setGConst(Color.green(color) * 1.0f / 255.0f);
            filter.setBConst(Color.blue(color) * 1.0f / 255.0f);
        }
        if (gpuImage != null) {
            gpuImage.requestRender();
        }
    }

    @Override
    public void onImageSetted() {
    }

    @Override
    public PhotoAdjustAction applyFilterChild() {
        // Percent 0..1 becomes -1..1, so 0.25 records -0.5; the color is saved as ARGB hex.
        PhotoAdjustAction photoAdjustAction = new PhotoAdjustAction("color_shadows", getSeekBar().getPercent() * 2.0 - 1.0, getContext());
        ((Effect) photoAdjustAction.getFilter().getEffects().get(0)).setColor(Integer.toHexString(color));
        return photoAdjustAction;
    }

    @Override
    public void onCancel() {
        super.onCancel();
        if (bitmapBlur != null) {
            bitmapBlur.recycle();
        }
    }

    @Override
    public void updatePercentage(float f) {
        // One-time setup, guarded by both fields being null and a live source bitmap.
        if (filter == null && bitmapBlur == null && gpuImage.getBitmapSrc() != null && !gpuImage.getBitmapSrc().isRecycled()) {
            filter = new GPUImageColorLightFilter();
            bitmapBlur = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(), 100, 100, true);
            Bitmap blur = PhotoBlur.blur(bitmapBlur, 10);
            // Frees the scaled copy only when the blur returned a different bitmap.
            if (blur != null && blur != bitmapBlur) {
                bitmapBlur.recycle();
            }
            bitmapBlur = blur;
            filter.setBitmap(bitmapBlur);

            new StringBuilder().append("bitmap created ").append(bitmapBlur);

            // Light barrier: inverted mean brightness of the blurred thumbnail, clamped to [0, 1]
            double sum = 0.0;
            for (int x = 0; x < bitmapBlur.getWidth(); x++) {
                for (int y = 0; y < bitmapBlur.getHeight(); y++) {
                    int color = bitmapBlur.getPixel(x, y);
                    sum += (1.0 * (Color.red(color) + Color.green(color) + Color.blue(color)) / 3) / 255.0;
                }
            }
            // Average thumbnail brightness in 0..1; the light barrier is 1 - mean + 0.14, e.g. a
            // mean of 0.7 gives 0.44, and a mean of 0.05 gives 1.09, which is clamped to 1.0.
            double perSize = sum / (bitmapBlur.getWidth() * bitmapBlur.getHeight());
            double light = 1 - perSize + 0.14;
            light = Math.min(Math.max(0.0, light), 1.0);

            filter.setLightBarier((float) light);
            new StringBuilder().append("bitmap created ").append(bitmapBlur);
            new StringBuilder().append("light =  ").append(light);

        }
        if (filter != null) {
            gpuImage.setFilter(filter);

            // Rebinds the thumbnail on every update before the strengths are set.
            filter.setBitmap(bitmapBlur);

            filter.setHighlights(1.0f);
            // Shadows follow the slider linearly: f=0 gives -1, 0.5 gives 0, and 1 gives 1.
            filter.setShadows((float) (-1 + 2 * f));
        }
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.ColorShadows";
    }
}
