/*
 * Blends a 3x3 convolution kernel from the identity toward a smoothing kernel according to the
 * slider, and applies it to the photo through a texture-scale filter. Each update rebuilds the
 * kernel and sets the texel step from the source size, and the committed action stores the raw
 * slider value as "noisereduction".
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.util.AttributeSet;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImage3x3TextureScaleFilter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoNoiseReductionViewFragment extends PhotoBasePercentViewFragment {

    private GPUImage3x3TextureScaleFilter filter;
    /**
     * Smoothing kernel whose nine weights add up to 16/16, so the blurred image keeps its overall
     * brightness.
     */
    private float matrix[] = {1f / 16f, 2f / 16f, 1f / 16f, 2f / 16f, 4f / 16f, 2f / 16f, 1f / 16f, 2f / 16f, 1f / 16f, };
    /**
     * Identity kernel: only the centre weight is 1, so interpolating at 0 leaves the image
     * unchanged.
     */
    private float matrixInit[] = {0f, 0f, 0, 0f, 1, 0, 0, 0, 0};

    public PhotoNoiseReductionViewFragment(Context context) {
        super(context);
    }

    public PhotoNoiseReductionViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoNoiseReductionViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        PhotoAdjustAction photoAction = new PhotoAdjustAction("noisereduction", getSeekBar().getPercent(), getContext());
        return photoAction;
    }


    @Override
    protected void init() {
        super.init();
        getSeekBar().setCountItems(10);
        getSeekBar().setPercent(0);
        getSeekBar().setFromZero(true);
        setTitle(R.string.edit_tool_lights_face_blur);
    }

    @Override
    protected void updatePercentage(float percentage) {
        if (filter == null) {
            filter = new GPUImage3x3TextureScaleFilter();
        }
        gpuImage.setFilter(filter);
        float[] matrix3 = new float[matrix.length];
        for (int i = 0; i < matrix3.length; i++) {
            // At 0.5 the centre weight becomes 0.5 + 0.5*0.25 = 0.625 and each corner 0.03125;
            // both kernels sum to 1, so every blend does too.
            matrix3[i] = (float) average(matrixInit[i], matrix[i], percentage);
        }
        filter.setConvolutionKernel(matrix3);
        if (gpuImage.getBitmapSrc() != null && !gpuImage.getBitmapSrc().isRecycled()) {
            // One texel is 1/width by 1/height, for example 0.001 for an image 1000 pixels wide,
            // so the kernel reads the direct neighbours; without a usable source the previous step
            // sizes stay.
            filter.setTexelWidth(1f / gpuImage.getBitmapSrc().getWidth());
            filter.setTexelHeight(1f / gpuImage.getBitmapSrc().getHeight());
        }
    }

    /**
     * Linear interpolation that returns a at t = 0 and b at t = 1.
     */
    private double average(double a, double b, double t) {
        return (b - a) * t + a;
    }


    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.ReduceNoise";
    }
}
