/*
 * A percent-slider panel that applies a GPU color-inversion filter to the shared gpuImage and
 * records the chosen value as an "inversion" adjust action. The slider starts at 1.0 on a ten-step
 * scale from zero, and updatePercentage turns the slider value into the filter force the other way
 * round.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.util.AttributeSet;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageColorInvertFilter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoInvertViewFragment extends PhotoBasePercentViewFragment {

    private GPUImageColorInvertFilter filter;

    public PhotoInvertViewFragment(Context context) {
        super(context);
    }

    public PhotoInvertViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoInvertViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_invert);
        // Ten steps starting at zero; the starting percent of 1.0 becomes force 0 in
        // updatePercentage.
        getSeekBar().setCountItems(10);
        getSeekBar().setFromZero(true);
        getSeekBar().setPercent(1.0);
    }

    @Override
    protected void updatePercentage(float percentage) {
        // The filter is created on first use and reused after that.
        if (filter == null) {
            filter = new GPUImageColorInvertFilter();
        }
        gpuImage.setFilter(filter);
        // force = 1 − percentage, so 1.0 gives 0 and 0.25 gives 0.75.
        filter.setForce(1f - percentage);
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        // Records the slider percent, not the filter force.
        return new PhotoAdjustAction("inversion", getSeekBar().getPercent(), getContext());
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Invert";
    }

    @Override
    protected boolean isShowHolderOnStart() {
        return true;
    }

}
