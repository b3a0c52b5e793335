package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3ConvolutionFilter;

/**
 * A 3x3 convolution whose texel size is set from the source bitmap rather than from the output
 * size: the kernel, setTexelWidth and setTexelHeight are the library filter's.
 */
public class GPUImage3x3TextureScaleFilter extends GPUImage3x3ConvolutionFilter {
}
