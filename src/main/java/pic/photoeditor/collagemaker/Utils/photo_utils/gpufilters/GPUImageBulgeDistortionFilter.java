package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

/**
 * The library's bulge with one force control, mapped as the RenderScript bulge branch maps it.
 */
public class GPUImageBulgeDistortionFilter extends jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter {

    /**
     * Force -1..1. Below 0 the image is pinched: scale 0.4 * force inside radius 0.4. Otherwise
     * it bulges: scale 0.75 * force inside radius 0.82.
     */
    public void setForce(final float force) {
        if (force < 0) {
            setScale(force * 0.4f);
            setRadius(0.4f);
        } else {
            setScale(force * 0.75f);
            setRadius(0.82f);
        }
    }
}
