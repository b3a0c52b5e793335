/*
 * Lets the user sharpen the photo with a slider, previewed through GPUImageSharpenFilter. init
 * sets up a ten-step seek bar that starts at zero. Each slider change reaches updatePercentage,
 * which installs the filter on gpuImage and pushes a doubled value. applyFilterChild turns the
 * final slider value into a "sharpness" action.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoSharpViewFragment extends PhotoBasePercentViewFragment {
    /**
     * Created on the first update that finds a gpuImage, then reused for every later slider move.
     */
    private GPUImageSharpenFilter filter;

    public PhotoSharpViewFragment(Context context) {
        super(context);
    }

    public PhotoSharpViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoSharpViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // Ten steps counted from zero, starting at zero, so the tool opens with no sharpening.
        getSeekBar().setCountItems(10);
        getSeekBar().setPercent(0);
        getSeekBar().setFromZero(true);
        setTitle(R.string.edit_tool_lights_sharp);
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        // Records the raw slider value, not the doubled sharpness used for the preview.
        return new PhotoAdjustAction("sharpness", getSeekBar().getPercent(), getContext());
    }

    @Override
    protected void updatePercentage(float percentage) {

        // With no gpuImage nothing happens and the filter stays uncreated.
        if(gpuImage != null) {
            if (filter == null) {
                filter = new GPUImageSharpenFilter();
            }
            gpuImage.setFilter(filter);
            // Doubles the range, so a slider value of 0.5 gives sharpness 1.0.
            percentage *= 2;
            // The size is passed only when a live source bitmap exists, so the filter keeps its
            // previous size otherwise.
            if (gpuImage.getBitmapSrc() != null && !gpuImage.getBitmapSrc().isRecycled()) {
                filter.setBitmapSize(gpuImage.getBitmapSrc().getWidth(), gpuImage.getBitmapSrc().getHeight());
            }

            filter.setSharpness(percentage);
        }
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Sharpen";
    }
}
