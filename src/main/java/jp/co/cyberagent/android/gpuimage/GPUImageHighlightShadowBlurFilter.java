package jp.co.cyberagent.android.gpuimage;

/**
 * Adjusts shadows and highlights of an image, reading the brightness of each area from the second
 * input, a small blurred copy of the image, so whole regions brighten or darken together instead
 * of single pixels. The GPU twin of the RenderScript HighlightShadowFilter: GPUImageColorLightFilter
 * with its default weights, so every channel takes the full gain. Highlights 1.0 leaves highlights
 * unchanged and shadows 0.0 removes the shadow term, so each of the two uses of this filter changes
 * one side only.
 */
public class GPUImageHighlightShadowBlurFilter extends GPUImageColorLightFilter {
}
