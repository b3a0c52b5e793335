/*
 * Filter-stack preview contract: add a GPUImage filter or remove the last one, rebuild the group,
 * then request a render.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public interface PhotoDiatortionView {
    
    void addFilter(GPUImageFilter filter);

    void removeLast();

    void updateFilterGroup();

    void requestRender();
}
