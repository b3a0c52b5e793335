/*
 * Previews a second brightness-normalize filter variant under the contrast title, passing the raw
 * slider value straight to it. The committed action uses the type "brightness" with the same raw
 * slider value, so the preview and the saved action share one 0..1 scale.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessNormalizeFilter2;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoNormalSaturationViewFragment extends PhotoBasePercentViewFragment {

    /**
     * Created on the first slider update and reused after that.
     */
    private GPUImageBrightnessNormalizeFilter2 filter;

    public PhotoNormalSaturationViewFragment(Context context) {
        super(context);
    }

    public PhotoNormalSaturationViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoNormalSaturationViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_contrast);
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        PhotoAdjustAction photoAction = new PhotoAdjustAction("brightness", getSeekBar().getPercent(), getContext());
        return photoAction;
    }


    @Override
    protected void updatePercentage(float percentage) {
        if (filter == null) {
            filter = new GPUImageBrightnessNormalizeFilter2();
        }
        gpuImage.setFilter(filter);
        // Receives the slider percentage unchanged, with no remapping such as the doubling used by
        // the saturation view.
        filter.setBrightness(percentage);
    }


    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Contrast";
    }
}
