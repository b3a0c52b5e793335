/*
 * Warmth slider previewed with GPUImageWhiteBalanceFilter. The filter is created once and reused,
 * and the final value is saved as a "warmth" action.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoTemperatureViewFragment extends PhotoBasePercentViewFragment {
    private GPUImageWhiteBalanceFilter filter;

    public PhotoTemperatureViewFragment(Context context) {
        super(context);
    }

    public PhotoTemperatureViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        // Maps the slider's 0 to 1 onto -1 to 1, so the midpoint saves 0.
        return new PhotoAdjustAction("warmth", getSeekBar().getPercent()*2-1, getContext());
    }

    public PhotoTemperatureViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_temperature);
    }

    @Override
    protected void updatePercentage(float percentage) {
        if(filter == null) {
            filter = new GPUImageWhiteBalanceFilter();
        }

        gpuImage.setFilter(filter);
        // Temperature is 3750 at slider 0, 5000 at 0.5 and 6250 at 1.
        float a = (5000 - 1250 + 2500 *percentage);
        // Above 5000 the excess is multiplied by four: slider 0.7 gives 5500 and then 7000, and
        // slider 1 gives 10000.
        if(a > 5000){
            a = a + (a - 5000) *3;
        }
        filter.setTemperature(a);
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Warmth";
    }
}
