/*
 * Exposure tool. The slider percent (0..1) maps linearly to a GPU exposure value of -1..1, which
 * is shown live and saved in an "exposure" adjust action.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoExposureViewFragment extends PhotoBasePercentViewFragment {
    public PhotoExposureViewFragment(Context context) {
        super(context);
    }

    public PhotoExposureViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoExposureViewFragment(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_exposure);
    }

    private GPUImageExposureFilter filter;

    @Override
    protected void updatePercentage(float percentage) {
        // The filter is made once and reused, and each update sets it on gpuImage again. For
        // example, 0.5 gives exposure 0 and 0.75 gives 0.5.
        if (filter == null)
            filter = new GPUImageExposureFilter();
        gpuImage.setFilter(filter);
        filter.setExposure((percentage * 2.0f - 1.0f));
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        // Uses the same mapping as updatePercentage, so the saved action matches the preview.
        return new PhotoAdjustAction("exposure", getSeekBar().getPercent() * 2.0 - 1.0, getContext());
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Exposure";
    }
}
