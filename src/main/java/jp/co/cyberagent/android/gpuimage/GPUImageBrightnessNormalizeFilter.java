package jp.co.cyberagent.android.gpuimage;

/**
 * Moves each pixel's luminance toward an S-shaped target curve by an amount set by brightness
 * (0..1, the seek bar's value), scaling its RGB to get there: GPUImageBrightnessNormalizeFilter2
 * under the name the normal-light preview uses.
 */
public class GPUImageBrightnessNormalizeFilter extends GPUImageBrightnessNormalizeFilter2 {
}
