/*
 * Same GPUImageWhiteToothFilter slider as PhotoToothViewFragment, plus a mask mode. In mask mode
 * initMaskFilter hides the slider panel and applies strength 1. Otherwise each change installs the
 * one reused filter and passes the slider value as its angle. The final value is saved as a
 * "whitetooth" action.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageWhiteToothFilter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoToothViewFragment2 extends PhotoBasePercentViewFragment {
    private GPUImageWhiteToothFilter filter;

    public PhotoToothViewFragment2(Context context) {
        super(context);
    }

    public PhotoToothViewFragment2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoToothViewFragment2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void initMaskFilter() {
        // Hides the whole panel that holds the seek bar, so the strength cannot be changed in mask
        // mode.
        super.initMaskFilter();
        ((ViewGroup) getSeekBar().getParent()).setVisibility(GONE);
        // Sets the seek bar to 1 as well, so applyFilterChild records the same full strength as
        // the preview.
        getSeekBar().setPercent(1d);
        updatePercentage(1);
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
        // Saves the raw slider value, unscaled.
        return new PhotoAdjustAction("whitetooth", getSeekBar().getPercent(), getContext());
    }

    @Override
    protected void updatePercentage(float percentage) {
        if(filter == null) {
            // Created on the first update and reused after that.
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
