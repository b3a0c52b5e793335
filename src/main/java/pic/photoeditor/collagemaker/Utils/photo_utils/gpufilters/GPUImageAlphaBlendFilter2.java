package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import jp.co.cyberagent.android.gpuimage.GPUImageAlphaBlendFilter;

/**
 * The paint view's blend of its painted texture over the image; the library's alpha blend.
 */
public class GPUImageAlphaBlendFilter2 extends GPUImageAlphaBlendFilter {
}
