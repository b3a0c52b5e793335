/*
 * Previews brightness with a normalize filter that is created on first use and given the raw
 * slider value; committing stores that same value as a "brightness" adjust action.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessNormalizeFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoNormalLightViewFragment extends PhotoBasePercentViewFragment {

    /**
     * Created lazily in updatePercentage and reused for every later slider change.
     */
    private GPUImageBrightnessNormalizeFilter filter;

    public PhotoNormalLightViewFragment(Context context) {
        super(context);
    }

    public PhotoNormalLightViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoNormalLightViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_brightness);
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        PhotoAdjustAction photoAction = new PhotoAdjustAction("brightness", getSeekBar().getPercent(), getContext());
        return photoAction;
    }

    @Override
    protected void updatePercentage(float percentage) {
        if (filter == null) {
            filter = new GPUImageBrightnessNormalizeFilter();
        }
        // Set on every update, so this filter becomes the active one on the shared gpuImage each
        // time the slider moves.
        gpuImage.setFilter(filter);
        filter.setBrightness(percentage);

    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Brightness";
    }
}
