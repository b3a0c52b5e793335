/*
 * Applies a GPUImage contrast filter whose strength follows a percent seek bar, creating the
 * filter on first use. On apply it records a "contrast" PhotoAdjustAction with the percent mapped
 * to -1..1.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoContrastViewFragment extends PhotoBasePercentViewFragment {
    private GPUImageContrastFilter filter;

    public PhotoContrastViewFragment(Context context) {
        super(context);
    }

    public PhotoContrastViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        return new PhotoAdjustAction("contrast", (getSeekBar().getPercent() * 2 - 1), getContext());
    }

    public PhotoContrastViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_contrast);
    }

    @Override
    protected void updatePercentage(float percentFloat) {
        if (filter == null) {
            filter = new GPUImageContrastFilter();
        }
        gpuImage.setFilter(filter);
        float contrast = 0.225f;
        // Maps percent 0..1 onto contrast 0.775..1.225 around 1. Percent 0.5 gives 0.225 - 0.225 +
        // 1 = 1, and percent 1 gives 0.45 - 0.225 + 1 = 1.225.
        percentFloat = (percentFloat * contrast * 2f);
        filter.setContrast(percentFloat - contrast + 1f);
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Contrast";
    }

}
