/*
 * Slider that drives GPUImageWhiteToothFilter. Each change installs a single reused filter on
 * gpuImage and passes the slider value as its angle. The final value is saved as a "whitetooth"
 * action.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.util.AttributeSet;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageWhiteToothFilter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoToothViewFragment extends PhotoBasePercentViewFragment {
    /**
     * Created on the first update and kept for the life of this view.
     */
    private GPUImageWhiteToothFilter filter;

    public PhotoToothViewFragment(Context context) {
        super(context);
    }

    public PhotoToothViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoToothViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_brightness);
        // The slider counts from zero.
        getSeekBar().setFromZero(true);
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        // Saves the raw slider value, the same number the preview uses.
        return new PhotoAdjustAction("whitetooth", getSeekBar().getPercent(), getContext());
    }

    @Override
    protected void updatePercentage(float percentage) {
        if(filter == null) {
            filter = new GPUImageWhiteToothFilter();
        }
        gpuImage.setFilter(filter);
        // The angle is the slider value itself, with no scaling.
        filter.setAngle(percentage);
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.WhiteTooth";
    }
}
