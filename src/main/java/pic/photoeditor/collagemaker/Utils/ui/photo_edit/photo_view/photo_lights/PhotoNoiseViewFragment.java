/*
 * Overlays a noise texture on the photo with a blend filter whose strength follows the slider. The
 * texture is decoded from resources once; each update then sets the mix, a tiling scale from the
 * source size and a fresh random seed. The committed action stores the raw slider value as
 * "noise".
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageNoiseBlendFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoNoiseViewFragment extends PhotoBasePercentViewFragment {

    private GPUImageNoiseBlendFilter filter;

    public PhotoNoiseViewFragment(Context context) {
        super(context);
    }

    public PhotoNoiseViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoNoiseViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_noise);
        getSeekBar().setCountItems(10);
        getSeekBar().setPercent(0.5);
        getSeekBar().setFromZero(true);
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        PhotoAdjustAction photoAction = new PhotoAdjustAction("noise", getSeekBar().getPercent(), getContext());
        return photoAction;
    }

    @Override
    protected void onImageSetted() {
        // Reapplies the slider once the image arrives, so the scale is computed from the real
        // source size.
        updatePercentage((float) getSeekBar().getPercent());
    }


    @Override
    protected void updatePercentage(float percentage) {
        if (filter == null) {
            filter = new GPUImageNoiseBlendFilter();
            filter.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.noise));
        }
        gpuImage.setFilter(filter);
        // The mix reaches its highest value of 0.41 with the slider at 1; the default 0.5 gives
        // 0.205.
        filter.setMix(percentage * 0.41f);
        if (gpuImage != null && gpuImage.getBitmapSrc() != null) {
            // The scale is one unit per 100 pixels, so a 2000x1500 source gives 20 by 15; a new
            // random seed is drawn on every update.
            filter.setScale(gpuImage.getBitmapSrc().getWidth() * 1f / 100f, gpuImage.getBitmapSrc().getHeight() * 1f / 100f);
            filter.setRandomSeed((float) (Math.random()), (float) (Math.random()));
        }

    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Noise";
    }

}
