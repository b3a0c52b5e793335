/*
 * Fade tool. A tone curve through (0, lift), (0.375, 0.375) and (1, 1) raises the black point as
 * the slider grows. The raw percent is saved as a "fade" adjust action.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoFadeViewFragment extends PhotoBasePercentViewFragment {
    public PhotoFadeViewFragment(Context context) {
        super(context);
    }

    public PhotoFadeViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoFadeViewFragment(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_fade);

        // Ten steps, starting at 0, where all three curve points lie on the identity line.
        getSeekBar().setCountItems(10);
        getSeekBar().setPercent(0.0);
        getSeekBar().setFromZero(true);
    }
    private GPUImageToneCurveFilter filter;

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        return new PhotoAdjustAction("fade", getSeekBar().getPercent(), getContext());
    }

    @Override
    protected void updatePercentage(float percentage) {
        // Created once and reused; only the curve points change on each update.
        if (filter == null)
            filter = new GPUImageToneCurveFilter();
        gpuImage.setFilter(filter);
        float x0 = 0.0f;
        // The black point rises up to 64/255: percentage 1 gives about 0.251 and 0.5 about 0.125.
        // Darkest tones turn grey while 0.375 and white stay fixed.
        float y0 = percentage * 64.0f / 255.0f;

        float x1 = 0.375f;
        float y1 = 0.375f;

        float x2 = 1.0f;
        float y2 = 1.0f;

        filter.setRgbCompositeControlPoints(new PointF[]{
                new PointF(x0, y0),
                new PointF(x1, y1),
                new PointF(x2, y2)
        });
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Fade";
    }
}
