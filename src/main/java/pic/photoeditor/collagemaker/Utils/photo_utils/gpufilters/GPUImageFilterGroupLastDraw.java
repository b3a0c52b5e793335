package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * A filter group over the caller's live list: filters added to or removed from it after the group
 * was set are drawn from the next frame on, without setting a new group.
 */
public class GPUImageFilterGroupLastDraw extends GPUImageFilterGroup {
    /**
     * How many merged filters the framebuffers were made for.
     */
    private int mFramebufferCount;

    public GPUImageFilterGroupLastDraw(List<GPUImageFilter> filters) {
        super(filters);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        mFramebufferCount = getMergedFilters().size();
    }

    /**
     * Before drawing, initialises the filters added since the last frame, merges the list again
     * and, when the count changed, makes the framebuffers anew at the current size.
     */
    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        if (isInitialized()) {
            for (GPUImageFilter filter : new ArrayList<>(getFilters())) {
                if (!filter.isInitialized()) {
                    filter.init();
                    filter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
                }
            }
            updateMergedFilters();
            if (getMergedFilters().size() != mFramebufferCount) {
                onOutputSizeChanged(getOutputWidth(), getOutputHeight());
            }
        }
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
