/*
 * Cartoon effect through GPUImageToonFilter, with the slider as the edge threshold and the
 * quantization levels fixed. The ten-step seek bar starts halfway. onImageSetted pushes the
 * current value once an image arrives, so the preview shows the effect before the slider moves.
 * The final value is saved as a "toon" action.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoToonViewFragment extends PhotoBasePercentViewFragment {
    /**
     * Colour levels per channel, fixed for every slider value.
     */
    public static final float QUANTIZATION_LEVELS = 3;
    private GPUImageToonFilter filter;

    public PhotoToonViewFragment(Context context) {
        super(context);
    }

    public PhotoToonViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoToonViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_noise);
        getSeekBar().setCountItems(10);
        // Starting threshold of 0.5.
        getSeekBar().setPercent(0.5);
        getSeekBar().setFromZero(true);
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        return new PhotoAdjustAction("toon", getSeekBar().getPercent(), getContext());
    }

    @Override
    protected void onImageSetted() {
        // Applies the current slider value to a newly set image.
        updatePercentage((float) getSeekBar().getPercent());
    }

    @Override
    protected void updatePercentage(float percentage) {
        if(filter == null) {
            filter = new GPUImageToonFilter();
        }
        gpuImage.setFilter(filter);
        // The filter is installed even without a source, but its parameters are set only once a
        // source bitmap exists.
        if(gpuImage.getBitmapSrc() != null) {
            filter.setQuantizationLevels(QUANTIZATION_LEVELS);
            filter.setThreshold(percentage);
        }
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Toon";
    }
}
