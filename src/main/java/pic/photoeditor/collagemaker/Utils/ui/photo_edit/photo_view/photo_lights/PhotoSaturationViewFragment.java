/*
 * Previews saturation by scaling the slider into the filter's range, while the committed action
 * stores the slider shifted so that its middle is zero.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoSaturationViewFragment extends PhotoBasePercentViewFragment {

    private GPUImageSaturationFilter filter;

    public PhotoSaturationViewFragment(Context context) {
        super(context);
    }

    public PhotoSaturationViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        // Maps 0..1 to -1..1, so the middle slider position 0.5 is stored as 0.
        PhotoAdjustAction photoAction = new PhotoAdjustAction("saturation", getSeekBar().getPercent()*2. - 1. , getContext());
        return photoAction;
    }

    public PhotoSaturationViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_saturation);
    }

    @Override
    protected void updatePercentage(float percentage) {
        if (filter == null) {
            filter = new GPUImageSaturationFilter();
        }
        gpuImage.setFilter(filter);
        // Doubles the slider into 0..2 for GPUImageSaturationFilter, where 1.0 leaves colours
        // unchanged: the middle position 0.5 gives exactly 1.0, and 0 gives greyscale.
        filter.setSaturation(percentage * 2f);
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Saturation";
    }

}
