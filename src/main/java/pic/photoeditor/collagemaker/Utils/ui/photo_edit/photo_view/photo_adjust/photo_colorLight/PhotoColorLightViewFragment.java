/*
 * Drives a color-highlights adjustment in which a seek bar and a color panel feed a
 * GPUImageColorLightFilter, built lazily from a blurred 100×100 copy of the source image. A color
 * pick goes through onColorSelected and updateColor. updateColor first calls updatePercentage so
 * the filter exists before its RGB constants are set, then requests a render. updatePercentage
 * maps the slider to a highlights strength, and applyFilterChild records the slider and color as
 * an action. The blurred thumbnail is owned here and recycled on cancel.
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

public class PhotoColorLightViewFragment extends PhotoBasePercentViewFragment {

    private PhotoColorSelectorPanel colorSelectorPanel;
    private GPUImageColorLightFilter filter;
    /**
     * Blurred thumbnail handed to the filter; it is set once when the filter is built and recycled
     * in onCancel.
     */
    private Bitmap bitmapBlur;
    private double min;

    public PhotoColorLightViewFragment(Context context) {
        super(context);
    }

    public PhotoColorLightViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoColorLightViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected int getBaseLayout() {
        return R.layout.view_edit_lights_sun_color_light;
    }

    @Override
    public void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_color_light);
        getSeekBar().setPercent(0.5);
        setPurchaseBySubscription(true);
        colorSelectorPanel = findViewById(R.id.colorSelectorPanel);
        colorSelectorPanel.setListener((SingleArgFunction) color -> onColorSelected((Integer) color));
    }

    /**
     * Starts as opaque white, so a commit before any pick stores "ffffffff".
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
            // Each channel is scaled from 0–255 to 0–1, e.g. a red of 128 gives about 0.502.
            filter.setRConst(Color.red(color) * 1.0f / 255.0f);
            filter.setGConst(Color.green(color) * 1.0f / 255.0f);
            filter.setBConst(Color.blue(color) * 1.0f / 255.0f);
        }
        if (gpuImage != null) {
            gpuImage.requestRender();
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();
        if (bitmapBlur != null) {
            bitmapBlur.recycle();
        }
    }

    @Override
    public PhotoAdjustAction applyFilterChild() {
        // The slider percent 0..1 is stretched to -1..1, so the default 0.5 records 0; the color
        // is saved as ARGB hex, e.g. Color.RED becomes "ffff0000".
        PhotoAdjustAction photoAdjustAction = new PhotoAdjustAction("color_highlights", getSeekBar().getPercent() * 2.0 - 1.0, getContext());
        ((Effect) photoAdjustAction.getFilter().getEffects().get(0)).setColor(Integer.toHexString(color));
        return photoAdjustAction;
    }

    @Override
    public void updatePercentage(float f) {
        // Filter and thumbnail are built once, and only when a live source bitmap exists; until
        // then filter stays null and the later block is skipped.
        if (filter == null && bitmapBlur == null && gpuImage.getBitmapSrc() != null && !gpuImage.getBitmapSrc().isRecycled()) {
            filter = new GPUImageColorLightFilter();
            bitmapBlur = Bitmap.createScaledBitmap(gpuImage.getBitmapSrc(), 100, 100, true);
            Bitmap blur = PhotoBlur.blur(bitmapBlur, 10);
            // If the blur produced a new bitmap, the scaled copy is no longer needed and is freed;
            // if it returned the same object, that object must be kept.
            if (blur != null && blur != bitmapBlur) {
                bitmapBlur.recycle();
            }
            bitmapBlur = blur;
            filter.setBitmap(bitmapBlur);

            // Light barrier: inverted mean brightness of the blurred thumbnail, clamped to [0, 1]
            double sum = 0.0;
            for (int x = 0; x < bitmapBlur.getWidth(); x++) {
                for (int y = 0; y < bitmapBlur.getHeight(); y++) {
                    int color = bitmapBlur.getPixel(x, y);
                    sum += (1.0 * (Color.red(color) + Color.green(color) + Color.blue(color)) / 3) / 255.0;
                }
            }
            // Each pixel adds its mean RGB in 0..1, so perSize is the average brightness; 0.5
            // gives light 0.64, while a dark 0.1 gives 1.04, which is clamped to 1.0.
            double perSize = sum / (bitmapBlur.getWidth() * bitmapBlur.getHeight());
            double light = 1 - perSize + 0.14;
            light = Math.min(Math.max(0.0, light), 1.0);

            filter.setLightBarier((float) light);
            new StringBuilder().append("bitmap created ").append(bitmapBlur);
            new StringBuilder().append("light =  ").append(light);

        }
        if (filter != null) {
            gpuImage.setFilter(filter);

            // The slider f in 0..1 becomes light in 0.05..0.95, then a highlights value: f=0 gives
            // 0.1, f=0.5 gives 1.0, just above 0.5 it drops near -1, and f=1 gives -0.1.
            float light = (float) (0.05 + (float) (0.9 * f));
            this.min = light;

            float value = light;
            if (light > 0.5f) {
                value = -1 * (1.0f - (2.0f * (light - 0.5f)));
            } else if (light <= 0.5f) {
                value = 2 * light;
            }
            if (value != 0) {
                filter.setHighlights(value);
                filter.setShadows(0);
            }
        }
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.ColorHighlights";
    }
}
