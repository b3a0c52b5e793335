/*
 * Brightness slider previewed with GPUImageBrightnessFilter. The filter is created on the first
 * update, reused, and reinstalled on gpuImage each time. The final value is saved as a
 * "brightness" action.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoSunViewFragment extends PhotoBasePercentViewFragment {
    private GPUImageBrightnessFilter filter;


    public PhotoSunViewFragment(Context context) {
        super(context);
    }

    public PhotoSunViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoSunViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_brightness);
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        // Maps the slider's 0 to 1 onto -1 to 1 for the action, so 0.5 saves 0.
        return new PhotoAdjustAction("brightness", getSeekBar().getPercent()*2-1, getContext());
    }

    @Override
    protected void updatePercentage(float percentage) {
        if(filter == null) {
            filter = new GPUImageBrightnessFilter();
        }
        gpuImage.setFilter(filter);
        // The preview uses the narrower range -0.125 to 0.125 with the same centre: 0.5 gives 0
        // and 1 gives 0.125.
        filter.setBrightness( -0.125f + 0.25f * percentage);
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Brightness";
    }
}
