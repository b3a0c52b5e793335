/*
 * Drives a color-tone adjustment with a GPUImageToneCurveFilter whose red, green and blue curves
 * each bend upward at the midpoint, in proportion to the slider and to that channel of the chosen
 * color. The filter is created on the first update once a live source bitmap exists. Color picks
 * arrive through ColorToneColorListener; they store the color and rebuild the curves through
 * updatePercentage before requesting a render. applyFilterChild records the raw slider percent and
 * the color as hex.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_colorLight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import kotlin.Unit;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBasePercentViewFragment;

public class PhotoColorToneViewFragment extends PhotoBasePercentViewFragment {

    private PhotoColorSelectorPanel colorSelectorPanel;
    private GPUImageToneCurveFilter filter;

    public PhotoColorToneViewFragment(Context context) {
        super(context);
    }

    public PhotoColorToneViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoColorToneViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected int getBaseLayout() {
        return R.layout.view_edit_lights_sun_color_light;
    }

    @Override
    public void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_toon);
        // The slider starts at 0 and counts from zero in 10 steps, so the default applies an
        // unchanged curve.
        getSeekBar().setPercent(0.0);
        getSeekBar().setFromZero(true);
        getSeekBar().setCountItems(10);
        setPurchaseBySubscription(true);
        colorSelectorPanel = findViewById(R.id.colorSelectorPanel);
        colorSelectorPanel.setListener((kotlin.jvm.functions.Function1) new ColorToneColorListener(this));
    }

    private Integer color = Color.WHITE;

    final Unit onColorSelected(Integer selectedColor) {
        this.color = selectedColor;
        updateColor();
        return null;
    }

    private void updateColor() {
        updatePercentage((float) (1.0 * getSeekBar().getPercent()));
        if (gpuImage != null) {
            gpuImage.requestRender();
        }

    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public PhotoAdjustAction applyFilterChild() {
        // The percent is stored unscaled, since this slider runs from zero rather than from a
        // centre.
        PhotoAdjustAction photoAdjustAction = new PhotoAdjustAction("color_tone", getSeekBar().getPercent(), getContext());
        ((Effect) photoAdjustAction.getFilter().getEffects().get(0)).setColor(Integer.toHexString(this.color));
        return photoAdjustAction;
    }

    @Override
    public void updatePercentage(float f) {
        if (filter == null && gpuImage.getBitmapSrc() != null && !gpuImage.getBitmapSrc().isRecycled()) {
            filter = new GPUImageToneCurveFilter();
        }
        if (filter != null) {
            gpuImage.setFilter(filter);

            // The curves are rebuilt on every call, and they read the seek bar percent directly
            // rather than f.
            filter.setRedControlPoints(createPointsRed());
            filter.setGreenControlPoints(createPointsGreed());
            filter.setBlueControlPoints(createPointsBlue());
        }
    }

    private PointF[] createPointsRed() {
        return createPoints(Color.red(color) * 1.0 / 255.0);
    }

    private PointF[] createPointsGreed() {
        return createPoints(Color.green(color) * 1.0 / 255.0);
    }

    private PointF[] createPointsBlue() {
        return createPoints(Color.blue(color) * 1.0 / 255.0);
    }

    /**
     * Four identity points plus a midpoint at y = 0.5 + 0.25·percent·cStrong; e.g. percent 1 with
     * channel 255 lifts it to 0.75, channel 0 leaves it at 0.5, and percent 0.4 with channel 128
     * gives about 0.55.
     */
    private PointF[] createPoints(double cStrong) {
        return new PointF[]{new PointF(0, 0), new PointF(0.25f, 0.25f), new PointF(0.75f, 0.75f), new PointF(1.0f, 1.0f), new PointF(0.5f, (float) (0.5f + 0.5f * getSeekBar().getPercent() * cStrong * 0.5f))};
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.ColorTone";
    }
}
