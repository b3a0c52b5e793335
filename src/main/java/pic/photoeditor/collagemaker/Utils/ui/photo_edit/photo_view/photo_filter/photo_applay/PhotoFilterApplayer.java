/*
 * Turns a Filter's list of effects into one GPUImage filter and can install it on a GPUImage.
 * createGpuFilter passes each Effect to createFilter, which picks a filter by the effect's type
 * string and rescales the effect's float value into that filter's parameter range. Unknown types,
 * failed builds and unusable inputs become a pass-through GPUImageFilter, so each effect still
 * holds one slot in the group. When flipWH is true, two-input blend filters are moved behind all
 * single-input ones. Some effects read the source bitmap, either for its size or for a small
 * blurred thumbnail whose average brightness sets a threshold.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageClarityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHdrFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNoiseBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

import loader.BitmapLoader;
import loader.ImageCallback;
import loader.TargetSize;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_storage.FilterStorage;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Filter;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageBulgeDistortionFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageColorInvertFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageFaceBlurFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageFishEyeFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageSingleToneFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageSkewHorizontalFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageSkewVerticalFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageWhiteToothFilter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_applyer.PhotoScriptCreator;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBlur;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoVignetDrawable;

public class PhotoFilterApplayer {

    /**
     * Static, so it is shared by every instance and every call; each successful vignette build
     * overwrites it with the filter it returns.
     */
    private static GPUImageOverlayBlendFilter overlayFilter;

    /**
     * Builds the group from the GPUImage's current source bitmap with the default flipWH of true,
     * so blend filters end up last, then installs it as the single active filter.
     */
    public void applayFilter(Filter filter, GPUImage layerImage, Context context) {
        layerImage.setFilter(
                createGpuFilter(filter, layerImage.getBitmapSrc(), context));
        // Only a request to the VM; building filters can allocate and recycle several bitmaps, and
        // this asks for that memory to be reclaimed before rendering.
        System.gc();
    }

    /**
     * Same as the three-argument form, but the caller chooses whether two-input filters are
     * reordered behind the others.
     */
    public void applayFilter(Filter filter, GPUImage layerImage, Context context, boolean flipWH) {
        layerImage.setFilter(
                createGpuFilter(filter, layerImage.getBitmapSrc(), context, flipWH));
        System.gc();
    }

    /**
     * Defaults flipWH to true, so callers of this overload always get blend filters moved to the
     * end.
     */
    public GPUImageFilter createGpuFilter(Filter filter, Bitmap bitmapSrc, Context context) {
        return createGpuFilter(filter, bitmapSrc, context, true);
    }
    public GPUImageFilter createGpuFilter(Filter filter, Bitmap bitmapSrc, Context context, boolean flipWH) {
        // An effect list of size zero gives a bare pass-through filter instead of an empty group.
        if (filter.getEffects().size() <= 0) {
            return new GPUImageFilter();
        }
        List<GPUImageFilter> filters = new ArrayList<>();
        for (Effect effect : filter.getEffects()) {
            // createFilter returns null when an exception escapes its outer try (for example,
            // kuwahara or sharpness with a null bitmapSrc), and that null is replaced by a
            // pass-through filter.
            GPUImageFilter gpuFilter = createFilter(effect, bitmapSrc, context);
            filters.add(gpuFilter != null ? gpuFilter : new GPUImageFilter());
        }
        // With flipWH false, the filters keep the effects' own order; with true, sortFilters
        // reorders the same list in place before it is wrapped.
        if (flipWH) {
            sortFilters(filters);
        }
        return new GPUImageFilterGroup(filters);
    }

    /**
     * Stable partition in place: single-input filters keep their relative order at the front, and
     * each two-input filter follows them, each with a pass-through filter right after it. Example:
     * [brightness, screenBlend, contrast] becomes [brightness, contrast, screenBlend,
     * passThrough].
     */
    private void sortFilters(List<GPUImageFilter> filters) {
        List<GPUImageFilter> sortedFilters = new ArrayList<>();
        List<GPUImageFilter> ubFilters = new ArrayList<>();
        for (GPUImageFilter grImgFilter : filters) {
            if (grImgFilter instanceof GPUImageTwoInputFilter) {
                ubFilters.add(grImgFilter);
                ubFilters.add(new GPUImageFilter());
            } else {
                sortedFilters.add(grImgFilter);
            }
        }
        // The caller's list object is emptied and refilled rather than replaced, so the reference
        // held in createGpuFilter sees the new order.
        filters.clear();
        filters.addAll(sortedFilters);
        filters.addAll(ubFilters);
    }

    /**
     * Tests effect.getType() case-insensitively against a chain of ifs; the first branch that
     * returns wins. A null type matches nothing and yields the final pass-through. Branches with
     * their own try print any Throwable and fall through to the later checks, which ends in the
     * pass-through. Only a Throwable that reaches the outer catch produces null. bitmapSrc is read
     * for size by kuwahara, sharpness, blend and noise, and for a thumbnail by the
     * brightness-based effects.
     */
    public static GPUImageFilter createFilter(Effect effect, Bitmap bitmapSrc, Context context) {
        try {
            if ("skewVerticalDistortion".equalsIgnoreCase(effect.getType())) {
                float value = effect.getValueFloat();
                GPUImageSkewVerticalFilter filterSkewV = new GPUImageSkewVerticalFilter();
                // The raw value goes through Utils.range with bounds 0.0 and 2.0 before it becomes
                // the skew angle; the horizontal branch below uses the same bounds.
                filterSkewV.setAngle(Utils.range(value, 0.0, 2.0));
                return filterSkewV;
            }
            if ("skewHorizontalDistortion".equalsIgnoreCase(effect.getType())) {
                float value = effect.getValueFloat();
                GPUImageSkewHorizontalFilter filterSkewH = new GPUImageSkewHorizontalFilter();
                filterSkewH.setAngle(Utils.range(value, 0.0, 2.0));
                return filterSkewH;
            }
            if ("anaglifDistortion".equalsIgnoreCase(effect.getType())) {
                float value = effect.getValueFloat();
                GPUImageAnaglifFilter filterAnaglif = new GPUImageAnaglifFilter();
                // This spelling hands the raw value to Utils.range with bounds ±0.03. The
                // "anaglyph" type further down multiplies by 0.03 instead, so value 1 gives shift
                // 0.03 there.
                filterAnaglif.setShift(Utils.range(value, -0.03, 0.03));
                return filterAnaglif;
            }
            if ("singletone".equalsIgnoreCase(effect.getType())) {
                float value = effect.getValueFloat();
                GPUImageSingleToneFilter filterToneAngle = new GPUImageSingleToneFilter();
                // The angle is the raw effect value, with no rescaling.
                filterToneAngle.setAngle(value);
                return filterToneAngle;
            }
            if ("kuwahara".equalsIgnoreCase(effect.getType())) {
                float value = effect.getValueFloat();
                GPUImageKuwaharaFilter filterKuwahara = new GPUImageKuwaharaFilter();
                // Radius scales with the longest side: a 2000×1500 source at value 0.5 gives
                // (int)(2000 × 0.5 × 0.004) = 4. Small values on small images truncate to 0.
                int maxResolution = Math.max(bitmapSrc.getWidth(), bitmapSrc.getHeight());
                filterKuwahara.setRadius((int) (maxResolution * value * 0.004));
                return filterKuwahara;
            }
            if ("toon".equalsIgnoreCase(effect.getType())) {
                float value = effect.getValueFloat();
                GPUImageToonFilter filterKuwahara = new GPUImageToonFilter();
                // Threshold is the raw value; the quantization level count is fixed at 3 whatever
                // the value.
                filterKuwahara.setThreshold(value);
                filterKuwahara.setQuantizationLevels(3);
                return filterKuwahara;
            }
            if ("whitetooth".equalsIgnoreCase(effect.getType())) {
                float value = effect.getValueFloat();
                GPUImageWhiteToothFilter filterWhiteToothAngle = new GPUImageWhiteToothFilter();
                filterWhiteToothAngle.setAngle(value);
                return filterWhiteToothAngle;
            }
            if ("fishEyeDistortion".equalsIgnoreCase(effect.getType())) {
                float value = effect.getValueFloat();
                GPUImageFishEyeFilter filterFish = new GPUImageFishEyeFilter();
                // Square root before the 0..0.9 bounds, so value 0.25 becomes 0.5 and weak
                // settings grow faster. Per Math.sqrt, a negative value gives NaN here.
                filterFish.setForce(Utils.range(Math.sqrt(value), 0.0f, 0.9f));
                return filterFish;
            }
            if ("bulgeDistortion".equalsIgnoreCase(effect.getType())) {
                float value = effect.getValueFloat();
                GPUImageBulgeDistortionFilter filterBulge = new GPUImageBulgeDistortionFilter();
                // Force is the raw value passed through Utils.range with bounds -1 and 1.
                filterBulge.setForce(Utils.range(value, -1.0, 1.0));
                return filterBulge;
            }
            if ("warmth".equalsIgnoreCase(effect.getType())) {
                float value = effect.getValueFloat();
                // Maps value -1..1 linearly onto 3750..6250 with 0 at 5000: value -1 gives 0 ×
                // 2500 − 1250 + 5000 = 3750, and value 1 gives 2500 − 1250 + 5000 = 6250.
                float tone = (((value + 1) / 2.0f) * 2500) - 1250 + 5000;
                // temperatures above 5000 are stretched three times further
                if (tone > 5000) {
                    // The excess over 5000 is added three more times, so value 0.5 moves from 5625
                    // to 5625 + 625 × 3 = 7500, and value 1 from 6250 to 10000. Values at or below
                    // 0 are unchanged.
                    tone = tone + (tone - 5000) * 3;
                }
                GPUImageWhiteBalanceFilter whiteFilter = new GPUImageWhiteBalanceFilter();
                whiteFilter.setTemperature(tone);
                return whiteFilter;
            }
            if ("inversion".equalsIgnoreCase(effect.getType())) {
                // Force is inverted: effect value 0 gives force 1 and value 1 gives force 0.
                float value = 1 - effect.getValueFloat();
                GPUImageColorInvertFilter colorInvertFilter = new GPUImageColorInvertFilter();
                colorInvertFilter.setForce(value);
                return colorInvertFilter;
            }
            if ("brightness".equalsIgnoreCase(effect.getType())) {
                float value = effect.getValueFloat();
                // Equals value × 0.125, so the range -1..1 becomes -0.125..0.125.
                float rVal = ((0.25f * value) / 2.0f);
                return new GPUImageBrightnessFilter(rVal);
            }
            if ("sharpness".equalsIgnoreCase(effect.getType())) {
                float value = effect.getValueFloat();
                // Sharpen strength is twice the value. The filter also needs the source size, so a
                // null bitmapSrc throws here and the outer catch returns null.
                GPUImageSharpenFilter filterSH = new GPUImageSharpenFilter(value * 2.0f);
                filterSH.setBitmapSize(bitmapSrc.getWidth(), bitmapSrc.getHeight());
                return filterSH;
            }
            if ("contrast".equalsIgnoreCase(effect.getType())) {
                float value = effect.getValueFloat();
                // Simplifies to 1 + 0.225 × value: -1 gives 0.775, 0 leaves contrast at 1, and 1
                // gives 1.225.
                float rVal = (((1 + value) / 2.0f) * 0.45f) - 0.225f + 1.0f;
                return new GPUImageContrastFilter(rVal);
            }
            if ("saturation".equalsIgnoreCase(effect.getType())) {
                // Offset by 1, so value -1 gives saturation 0, value 0 keeps 1 and value 1 gives
                // 2.
                float value = 1 + effect.getValueFloat();
                return new GPUImageSaturationFilter(value);
            }
            if ("exposure".equalsIgnoreCase(effect.getType())) {
                // Exposure takes the raw value.
                return new GPUImageExposureFilter(effect.getValueFloat());
            }
            if ("fade".equalsIgnoreCase(effect.getType())) {
                float max = effect.getValueFloat();
                GPUImageToneCurveFilter filterToneCurve = new GPUImageToneCurveFilter();
                // Lifts only the black point: at value 1 the curve starts at 64/255 ≈ 0.251. It
                // then passes through (0.375, 0.375) and (1, 1), so tones from 0.375 up are left
                // as they are.
                PointF p1 = new PointF(0, max * 64f / 255f);
                PointF p2 = new PointF(.375f, .375f);
                PointF p3 = new PointF(1, 1);
                filterToneCurve.setRgbCompositeControlPoints(new PointF[]{
                        p1, p2, p3
                });
                return filterToneCurve;
            }
            if ("anaglyph".equalsIgnoreCase(effect.getType())) {
                float max = 0.03f * effect.getValueFloat();
                GPUImageAnaglifFilter filterAnaglif = new GPUImageAnaglifFilter();
                filterAnaglif.setShift(max);
                return filterAnaglif;
            }
            if ("vignette".equalsIgnoreCase(effect.getType())) {
                // Taking the absolute value makes -0.5 and 0.5 equally strong; 0.5 becomes an int
                // strength of 127 for the vignette bitmap. If that bitmap is null, nothing is
                // returned and the remaining type checks fall through to the final pass-through.
                float value = Math.abs(effect.getValueFloat());
                Bitmap vignet = PhotoVignetDrawable.createVignetBitmap(bitmapSrc,
                        (int) (255 * value), context);
                if (vignet != null) {
                    // The new filter is stored in the static field and also returned, so both
                    // refer to the same instance.
                    overlayFilter = new GPUImageOverlayBlendFilter();
                    overlayFilter.setBitmap(vignet);
                    return overlayFilter;
                }
            }
            // Loads the effect's ACV curve file through FilterStorage. If the file is null, the
            // tone curve filter is returned without curve data loaded. Any Throwable is printed
            // and the code falls through to the final pass-through.
            if ("curves".equalsIgnoreCase(effect.getType())) {
                try {
                    GPUImageToneCurveFilter filterToneCurve = new GPUImageToneCurveFilter();
                    File file = FilterStorage.getFilterFile(effect.getAcv(), context);
                    if (file != null)
                        try (FileInputStream curveStream = new FileInputStream(file)) {
                            filterToneCurve.setFromCurveFileInputStream(curveStream);
                        }
                    return filterToneCurve;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if ("grayscale".equalsIgnoreCase(effect.getType())) {
                return new GPUImageGrayscaleFilter();
            }
            if ("blend".equalsIgnoreCase(effect.getType())) {
                try {
                    // If getFilterFile returns null, getAbsolutePath throws, the inner catch
                    // prints it, and the effect falls through to the pass-through.
                    String fileUrl = "file://" + FilterStorage.getFilterFile(effect.getLayer(), context).getAbsolutePath();
                    Bitmap loadedOrignalsBlendLayer;
                    // Without a usable source the layer loads with no target size; otherwise the
                    // loader is asked for the source's width and height.
                    if (bitmapSrc == null || bitmapSrc.isRecycled()) {
                        loadedOrignalsBlendLayer = BitmapLoader.getInstance().load(
                                fileUrl, (TargetSize) null, (ImageCallback) null);
                    } else {
                        loadedOrignalsBlendLayer = BitmapLoader.getInstance().load(
                                fileUrl, new TargetSize(bitmapSrc.getWidth(), bitmapSrc.getHeight()), null);
                    }

                    // Passes the layer's rotation, flip flags, crop flag and the source bitmap to
                    // PhotoScriptCreator.rotateTexture; the result is what gets mirrored below.
                    Bitmap resizedoriginalsBlendLayer = PhotoScriptCreator.rotateTexture(loadedOrignalsBlendLayer,
                            effect.getLayerRotation(),
                            effect.isLayerFlipHorizontal(),
                            effect.isLayerFlipVertical(),
                            effect.isCropable(),
                            bitmapSrc);
                    // The layer is mirrored vertically here, and setRotation below also sets a
                    // vertical texture flip. The net orientation depends on both, so changing one
                    // alone changes how the layer lines up with the photo.
                    Matrix srcLayerMatrix = new Matrix();
                    srcLayerMatrix.postScale(1, -1);
                    Bitmap srcLayer = Bitmap.createBitmap(resizedoriginalsBlendLayer, 0, 0, resizedoriginalsBlendLayer.getWidth(),
                            resizedoriginalsBlendLayer.getHeight(), srcLayerMatrix, true);

                    // recycle the source only when a new bitmap was created
                    if (resizedoriginalsBlendLayer != null
                            && resizedoriginalsBlendLayer != srcLayer) {
                        resizedoriginalsBlendLayer.recycle();
                    }
                    // The mode checks are independent ifs over distinct strings, so at most one
                    // matches. An unknown or null mode leaves this null, nothing is returned, and
                    // the effect falls through to the pass-through.
                    GPUImageTwoInputFilter filterBlend = null;
                    if ("screen".equalsIgnoreCase(effect.getMode())) {
                        filterBlend = new GPUImageScreenBlendFilter();
                    }
                    if ("multiply".equalsIgnoreCase(effect.getMode())) {
                        filterBlend = new GPUImageMultiplyBlendFilter();
                    }
                    if ("overlay".equalsIgnoreCase(effect.getMode())) {
                        filterBlend = new GPUImageOverlayBlendFilter();
                    }
                    if ("darken".equalsIgnoreCase(effect.getMode())) {
                        filterBlend = new GPUImageDarkenBlendFilter();
                    }
                    if ("lighten".equalsIgnoreCase(effect.getMode())) {
                        filterBlend = new GPUImageLightenBlendFilter();
                    }
                    if ("normal".equalsIgnoreCase(effect.getMode())) {
                        filterBlend = new GPUImageNormalBlendFilter();
                    }
                    if ("colorburn".equalsIgnoreCase(effect.getMode())) {
                        filterBlend = new GPUImageColorBurnBlendFilter();
                    }
                    if ("colordodge".equalsIgnoreCase(effect.getMode())) {
                        filterBlend = new GPUImageColorDodgeBlendFilter();
                    }
                    if ("hardlight".equalsIgnoreCase(effect.getMode())) {
                        filterBlend = new GPUImageHardLightBlendFilter();
                    }
                    if ("linearburn".equalsIgnoreCase(effect.getMode())) {
                        filterBlend = new GPUImageLinearBurnBlendFilter();
                    }

                    if (filterBlend != null && srcLayer != null) {
                        // Arguments are rotation NORMAL, horizontal flip false and vertical flip
                        // true for the second input.
                        filterBlend.setRotation(Rotation.NORMAL, false, true);
                        filterBlend.setBitmap(srcLayer);
                        return filterBlend;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Shadows measure the photo first: a 100×100 thumbnail (aspect ratio ignored) blurred
            // with radius 10 gives an average brightness that becomes the filter's light barrier.
            if ("shadows".equalsIgnoreCase(effect.getType())) {
                try {
                    float value = effect.getValueFloat();
                    GPUImageHighlightShadowBlurFilter filterHighLAY;
                    Bitmap onlyLabel = null;
                    if (bitmapSrc != null && !bitmapSrc.isRecycled()) {
                        int min = 100;
                        Bitmap btmSource = Bitmap.createScaledBitmap(bitmapSrc, min, min, true);
                        onlyLabel = PhotoBlur.blur(btmSource, 10);
                        // The thumbnail is recycled only when blur returned a different bitmap, so
                        // a bitmap that is still in use is never recycled.
                        if (onlyLabel != null && onlyLabel != btmSource) {
                            btmSource.recycle();
                        }
                        if (onlyLabel == null) {
                            return new GPUImageFilter();
                        }
                        // average brightness of the blurred preview
                        double bright = 0;
                        for (int x = 0; x < onlyLabel.getWidth(); x++) {
                            for (int y = 0; y < onlyLabel.getHeight(); y++) {
                                int pixel = onlyLabel.getPixel(x, y);
                                // Each pixel adds its mean channel value scaled to 0..1, so after
                                // the division below bright is the average brightness in 0..1.
                                bright += ((double) (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel))) * 1d / 3d / 255d;
                            }
                        }
                        // Divides by the blurred thumbnail's pixel count.
                        bright /= onlyLabel.getWidth() * onlyLabel.getHeight();
                        double brihtestmoid = 0.14;
                        // Inverted and offset by 0.14, then held within [0, 1]: an average of 0.5
                        // gives 0.64, 0.9 gives 0.24, and 0.1 gives 1.04, held to 1. Darker photos
                        // get a higher barrier.
                        bright = 1 - bright;
                        bright = Math.max(0, bright + brihtestmoid);
                        bright = Math.min(bright, 1);

                        filterHighLAY = new GPUImageHighlightShadowBlurFilter();

                        if (onlyLabel != null && bitmapSrc != null) {
                            filterHighLAY.setBitmap(onlyLabel);
                            filterHighLAY.setLightBarier((float) bright);
                            // Highlights stay fixed at 1; only shadows follow the effect value.
                            filterHighLAY.setHighlights(1);
                            filterHighLAY.setShadows(value);
                            return filterHighLAY;
                        } else {
                            return new GPUImageFilter();
                        }
                    }
                    // A null or recycled source skips the analysis and gives a pass-through.
                    return new GPUImageFilter();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Same brightness analysis as shadows (100×100, blur radius 10), but the value drives
            // highlights and shadows stay at 0.
            if ("highlights".equalsIgnoreCase(effect.getType())) {
                try {
                    float value = effect.getValueFloat();
                    GPUImageHighlightShadowBlurFilter filterHighLAY;
                    Bitmap onlyLabel = null;
                    if (bitmapSrc != null && !bitmapSrc.isRecycled()) {
                        int min = 100;
                        Bitmap btmSource = Bitmap.createScaledBitmap(bitmapSrc, min, min, true);
                        onlyLabel = PhotoBlur.blur(btmSource, 10);
                        if (onlyLabel != null && onlyLabel != btmSource) {
                            btmSource.recycle();
                        }
                        if (onlyLabel == null) {
                            return new GPUImageFilter();
                        }
                        double bright = 0;
                        for (int x = 0; x < onlyLabel.getWidth(); x++) {
                            for (int y = 0; y < onlyLabel.getHeight(); y++) {
                                int pixel = onlyLabel.getPixel(x, y);
                                bright += ((double) (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel))) * 1d / 3d / 255d;
                            }
                        }
                        bright /= onlyLabel.getWidth() * onlyLabel.getHeight();
                        double brihtestmoid = 0.14;
                        bright = 1 - bright;
                        bright = Math.max(0, bright + brihtestmoid);
                        bright = Math.min(bright, 1);

                        filterHighLAY = new GPUImageHighlightShadowBlurFilter();

                        if (onlyLabel != null && bitmapSrc != null) {
                            filterHighLAY.setBitmap(onlyLabel);

                            filterHighLAY.setLightBarier((float) bright);
                            // Maps -1..1 onto 0..0.95: -1 gives 0, 0 gives 0.475, 1 gives 0.95.
                            value = (float) ((value + 1) / 2f * 0.95d);
                            // Above 0.5 the result becomes negative: 0.95 (input 1) gives -(1 −
                            // 0.9) = -0.1. At or below 0.5 it doubles: 0.475 (input 0) gives 0.95,
                            // and 0 stays 0.
                            if (value > 0.5f) {
                                value = (1f - (value - 0.5f) * 2f) * -1f;
                            } else if (value <= 0.5f) {
                                value = value * 2;
                            }
                            // An exact zero, reached from input -1, becomes 0.05, so highlights
                            // are never set to 0.
                            value = value == 0 ? (float) (value + 0.05d) : value;
                            filterHighLAY.setHighlights(value);

                            filterHighLAY.setShadows(0);
                            return filterHighLAY;
                        } else {
                            return new GPUImageFilter();
                        }
                    }
                    return new GPUImageFilter();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if ("noise".equalsIgnoreCase(effect.getType())) {
                try {
                    float value = effect.getValueFloat();
                    // Noise texture comes from the app's drawable resources. If it or bitmapSrc is
                    // null, nothing is returned and the effect falls through to the pass-through.
                    Bitmap noise = BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.noise);
                    GPUImageNoiseBlendFilter filterHighLAY = new GPUImageNoiseBlendFilter();

                    if (noise != null && bitmapSrc != null) {
                        filterHighLAY.setBitmap(noise);
                        // Texture repeat follows the source size per 100 pixels: a 1200×800 source
                        // gives scale 12 by 8.
                        filterHighLAY.setScale((1f * bitmapSrc.getWidth()) / 100f, (1f * bitmapSrc.getHeight()) / 100f);
                        // A fresh random seed on every build, so rebuilding the same effect gives
                        // a different grain pattern.
                        filterHighLAY.setRandomSeed((float) Math.random(), (float) Math.random());
                        // Mix is 0.41 × value, so value 1 mixes in 41% noise.
                        filterHighLAY.setMix(value * 0.41f);
                        return filterHighLAY;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }


            // Same analysis as shadows but with blur radius 3; the value drives the clarity
            // filter's shadows and highlights stay at 1.
            if ("clarity".equalsIgnoreCase(effect.getType())) {
                try {
                    float value = effect.getValueFloat();
                    GPUImageClarityFilter filterHighLAY;
                    Bitmap onlyLabel = null;
                    if (bitmapSrc != null && !bitmapSrc.isRecycled()) {
                        int min = 100;
                        Bitmap btmSource = Bitmap.createScaledBitmap(bitmapSrc, min, min, true);
                        onlyLabel = PhotoBlur.blur(btmSource, 3);
                        if (onlyLabel != null && onlyLabel != btmSource) {
                            btmSource.recycle();
                        }
                        if (onlyLabel == null) {
                            return new GPUImageFilter();
                        }
                        double bright = 0;
                        for (int x = 0; x < onlyLabel.getWidth(); x++) {
                            for (int y = 0; y < onlyLabel.getHeight(); y++) {
                                int pixel = onlyLabel.getPixel(x, y);
                                bright += ((double) (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel))) * 1d / 3d / 255d;
                            }
                        }
                        bright /= onlyLabel.getWidth() * onlyLabel.getHeight();
                        double brihtestmoid = 0.14;
                        bright = 1 - bright;
                        bright = Math.max(0, bright + brihtestmoid);
                        bright = Math.min(bright, 1);

                        filterHighLAY = new GPUImageClarityFilter();

                        if (onlyLabel != null && bitmapSrc != null) {
                            filterHighLAY.setBitmap(onlyLabel);
                            filterHighLAY.setLightBarier((float) bright);
                            filterHighLAY.setHighlights(1);
                            filterHighLAY.setShadows(value);
                            return filterHighLAY;
                        } else {
                            return new GPUImageFilter();
                        }
                    }
                    return new GPUImageFilter();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }


            // Same steps and parameters as clarity, with the HDR filter taking the blurred
            // thumbnail and barrier.
            if ("hdr".equalsIgnoreCase(effect.getType())) {
                try {
                    float value = effect.getValueFloat();
                    GPUImageHdrFilter filterHighLAY;
                    Bitmap onlyLabel = null;
                    if (bitmapSrc != null && !bitmapSrc.isRecycled()) {
                        int min = 100;
                        Bitmap btmSource = Bitmap.createScaledBitmap(bitmapSrc, min, min, true);
                        onlyLabel = PhotoBlur.blur(btmSource, 3);
                        if (onlyLabel != null && onlyLabel != btmSource) {
                            btmSource.recycle();
                        }
                        if (onlyLabel == null) {
                            return new GPUImageFilter();
                        }
                        double bright = 0;
                        for (int x = 0; x < onlyLabel.getWidth(); x++) {
                            for (int y = 0; y < onlyLabel.getHeight(); y++) {
                                int pixel = onlyLabel.getPixel(x, y);
                                bright += ((double) (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel))) * 1d / 3d / 255d;
                            }
                        }
                        bright /= onlyLabel.getWidth() * onlyLabel.getHeight();
                        double brihtestmoid = 0.14;
                        bright = 1 - bright;
                        bright = Math.max(0, bright + brihtestmoid);
                        bright = Math.min(bright, 1);

                        filterHighLAY = new GPUImageHdrFilter();

                        if (onlyLabel != null && bitmapSrc != null) {
                            filterHighLAY.setBitmap(onlyLabel);
                            filterHighLAY.setLightBarier((float) bright);
                            filterHighLAY.setHighlights(1);
                            filterHighLAY.setShadows(value);
                            return filterHighLAY;
                        } else {
                            return new GPUImageFilter();
                        }
                    }
                    return new GPUImageFilter();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Uses a larger 200×200 thumbnail with blur radius 3 and the same brightness barrier.
            if ("noisereduction".equalsIgnoreCase(effect.getType())) {
                try {
                    float value = effect.getValueFloat();
                    GPUImageFaceBlurFilter filterHighLAY;
                    Bitmap onlyLabel = null;
                    if (bitmapSrc != null && !bitmapSrc.isRecycled()) {
                        int min = 200;
                        Bitmap btmSource = Bitmap.createScaledBitmap(bitmapSrc, min, min, true);
                        onlyLabel = PhotoBlur.blur(btmSource, 3);
                        if (onlyLabel != null && onlyLabel != btmSource) {
                            btmSource.recycle();
                        }
                        if (onlyLabel == null) {
                            return new GPUImageFilter();
                        }
                        double bright = 0;
                        for (int x = 0; x < onlyLabel.getWidth(); x++) {
                            for (int y = 0; y < onlyLabel.getHeight(); y++) {
                                int pixel = onlyLabel.getPixel(x, y);
                                bright += ((double) (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel))) * 1d / 3d / 255d;
                            }
                        }
                        bright /= onlyLabel.getWidth() * onlyLabel.getHeight();
                        double brihtestmoid = 0.14;
                        bright = 1 - bright;
                        bright = Math.max(0, bright + brihtestmoid);
                        bright = Math.min(bright, 1);

                        filterHighLAY = new GPUImageFaceBlurFilter();

                        if (onlyLabel != null && bitmapSrc != null) {
                            filterHighLAY.setBitmap(onlyLabel);
                            filterHighLAY.setLightBarier((float) bright);
                            filterHighLAY.setHighlights(1);
                            float finalValue = 0.85f;
                            // Inverts and scales the value: 0 gives shadows 1, 1 gives 1 − 0.85 =
                            // 0.15.
                            value = 1 - (value * finalValue);
                            filterHighLAY.setShadows(value);
                            return filterHighLAY;
                        } else {
                            return new GPUImageFilter();
                        }
                    }
                    return new GPUImageFilter();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Reached by unknown types and by any branch above that fell through without
            // returning.
            return new GPUImageFilter();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Null only after a Throwable reached the outer catch; createGpuFilter replaces it with a
        // pass-through.
        return null;
    }

}
