/*
 * Applies one photo-editing effect by dispatching on the effect's type string to a RenderScript
 * filter and running it from an input allocation into an output allocation. Each branch converts
 * the effect's float value into the parameters its filter expects, runs the kernel and returns the
 * configured filter. Some effects build a helper texture first: a blend layer loaded from filter
 * storage, a vignette bitmap, or a small blurred copy of the source. The shadows, highlights and
 * HDR branches also measure that copy's brightness. Two static helpers produce the blurred copy
 * and the brightness value, and a public helper rotates, flips and optionally crops a layer
 * texture.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_applyer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Matrix3f;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.Rotation;

import lib.LoadOptions;
import lib.BitmapLoader;
import lib.BitmapSize;
import lib.AnaglyphFilter;
import lib.BlendDarkenFilter;
import lib.ColorBurnBlendFilter;
import lib.ColorDodgeBlendFilter;
import app.filters.BlendHardLightFilter;
import app.filters.BlendLightenFilter;
import app.filters.BlendLinearBurnFilter;
import app.filters.BlendMultiplyFilter;
import app.filters.BlendNormalFilter;
import app.filters.BlendOverlayFilter;
import app.filters.BlendScreenFilter;
import app.filters.BrightnessFilter;
import app.filters.ClarityFilter;
import app.filters.ContrastFilter;
import app.filters.ExposureFilter;
import app.filters.HdrFilter;
import app.filters.HighlightShadowFilter;
import app.filters.InvertColorFilter;
import app.filters.KuwaharaFilter;
import app.filters.NoiseReductionFilter;
import app.filters.NoiseFilter;
import app.filters.SaturationFilter;
import app.filters.SingleToneFilter;
import app.filters.SkewHorizontalDistortionFilter;
import app.filters.SkewVerticalDistortionFilter;
import app.filters.TensorFilter;
import app.filters.WhiteBalanceFilter;
import app.filters.WhiteToothFilter;
import lib.BulgeDistortionFilter;
import app.filters.CurveFilter;
import app.filters.StrengthFilter;
import app.filters.ToneCurve;

import pic.photoeditor.collagemaker.Utils.photo_storage.FilterStorage;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBlur;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoVignetDrawable;

/**
 * Stateless apart from the static light value, so all callers use it through static methods.
 */
public class PhotoScriptCreator {

    /**
     * Holds the value from countAverageLight for the shadows, highlights and HDR branches. Each of
     * those branches writes it just before reading it. Because it is static, every call shares it.
     */
    private static double light;

    /**
     * Tests effect.getType() case-insensitively against one literal per branch, in source order,
     * so the first match wins. A matching branch creates a filter from the resources of context,
     * sets it up, runs it with the filter itself plus input and output, and returns it. rSBitmap
     * supplies the image size and the pixels for helper textures. The result is null when no type
     * matches, when a curves file is missing or fails to load, when a blend mode is unrecognised,
     * or when no vignette bitmap is made.
     */
    public static ScriptC createScript(Effect effect, Bitmap rSBitmap, RenderScript renderScript, Allocation input, Allocation output, Context context) {


        //region #------------->>> COLOR

        if ("saturation".equalsIgnoreCase(effect.getType())) {

            // Shifts the value by one so zero means unchanged: value 0 gives saturation 1.0, and
            // value -1 gives 0.
            float saturation = effect.getValueFloat() + 1.f;
            SaturationFilter saturationFilter = new SaturationFilter(renderScript, context.getResources());

            saturationFilter.setSaturation(saturation);

            saturationFilter.runKernel(saturationFilter, input, output);
            return saturationFilter;
        }

        if ("kuwahara".equalsIgnoreCase(effect.getType())) {


            float value = effect.getValueFloat();

            KuwaharaFilter filter = new KuwaharaFilter(renderScript, context.getResources());

            // The input allocation is also set as the filter's map, so the kernel reads
            // neighbouring pixels from the same source it writes over.
            filter.setInputMap(input);

            // Scales the radius with the longer image side, then truncates. For a 2000-pixel side
            // and value 0.5: 2000 × 0.5 = 1000, × 0.004 = 4.
            int radius = (int) ((double) (Math.max(rSBitmap.getWidth(), rSBitmap.getHeight()) * value) * 0.004);
            filter.setRadius(radius);

            filter.runKernel(filter, input, output);


            return filter;
        }

        if ("tensorFilter".equalsIgnoreCase(effect.getType())) {


            float value = effect.getValueFloat();

            TensorFilter filter = new TensorFilter(renderScript, context.getResources());

            filter.setInputMap(input);

            // The window grows with the longer side and is truncated toward zero. For a 1000-pixel
            // side and value 0.003 it is 3.
            int windowSize = (int) (Math.max(rSBitmap.getWidth(), rSBitmap.getHeight()) * value);

            // A zero or negative product, for example from value 0, is replaced by 1 so the window
            // is never empty.
            filter.setWindowSize(windowSize > 0 ? windowSize : 1);

            filter.runKernel(filter, input, output);


            return filter;
        }

        if ("saturation".equalsIgnoreCase(effect.getType())) {

            float saturation = effect.getValueFloat() + 1.f;
            SaturationFilter saturationFilter = new SaturationFilter(renderScript, context.getResources());
            saturationFilter.setSaturation(saturation);

            saturationFilter.runKernel(saturationFilter, input, output);


            return saturationFilter;
        }

        if ("grayscale".equalsIgnoreCase(effect.getType())) {

            SaturationFilter saturationFilter = new SaturationFilter(renderScript, context.getResources());
            // Grayscale reuses the saturation filter with saturation fixed at zero and ignores the
            // effect value.
            saturationFilter.setSaturation(0.f);

            saturationFilter.runKernel(saturationFilter, input, output);


            return saturationFilter;
        }

        if ("brightness".equalsIgnoreCase(effect.getType())) {

            // Scales the value by 0.125 overall, so value 1 gives 0.125 and value -1 gives -0.125.
            float brightnessFilter = (float) (effect.getValueFloat() * 0.25f) / 2;
            BrightnessFilter brightness = new BrightnessFilter(renderScript, context.getResources());
            brightness.setBrightness(brightnessFilter);

            // The brightness, contrast and exposure filters run through apply rather than
            // runKernel.
            brightness.apply(brightness, input, output);


            return brightness;
        }


        if ("whitetooth".equalsIgnoreCase(effect.getType())) {

            float whiteTooth = effect.getValueFloat();
            WhiteToothFilter toothFilter = new WhiteToothFilter(renderScript, context.getResources());
            toothFilter.setStrength(whiteTooth);

            toothFilter.runKernel(toothFilter, input, output);


            return toothFilter;
        }

        if ("contrast".equalsIgnoreCase(effect.getType())) {


            // Maps -1..1 onto 0.775..1.225 around 1. For value -1: (0/2) × 0.45 − 0.225 = −0.225,
            // giving 0.775. For value 0 the terms cancel and give exactly 1. For value 1 the
            // result is 1.225.
            float contrastPercent = 1 + (((effect.getValueFloat() + 1) / 2) * 0.45f - 0.225f);
            ContrastFilter contrast = new ContrastFilter(renderScript, context.getResources());
            contrast.setContrast(contrastPercent);

            contrast.apply(contrast, input, output);


            return contrast;
        }

        if ("exposure".equalsIgnoreCase(effect.getType())) {

            float expValue = effect.getValueFloat();
            ExposureFilter exposure = new ExposureFilter(renderScript, context.getResources());
            exposure.setExposure(expValue);

            exposure.apply(exposure, input, output);


            return exposure;

        }

        if ("singletone".equalsIgnoreCase(effect.getType())) {


            float value = effect.getValueFloat();

            SingleToneFilter filter = new SingleToneFilter(renderScript, context.getResources());

            filter.setStrength(value);

            filter.runKernel(filter, input, output);


            return filter;
        }

        if ("inversion".equalsIgnoreCase(effect.getType())) {

            float inversionValue = effect.getValueFloat();
            InvertColorFilter inversionFilter = new InvertColorFilter(renderScript, context.getResources());
            inversionFilter.setStrength(inversionValue);

            inversionFilter.runKernel(inversionFilter, input, output);


            return inversionFilter;
        }


        if ("fade".equalsIgnoreCase(effect.getType())) {


            float fadePec = effect.getValueFloat();


            // Builds a three-point tone curve that lifts only the black point and leaves the
            // midpoint and white fixed.
            ArrayList<PointF> curvePoints = new ArrayList<PointF>();
            // The black output rises with the value up to 64/255. For value 1 it is about 0.251,
            // and for value 0 the curve passes through the origin.
            curvePoints.add(new PointF(0f, (fadePec * 64f) / 255f));
            curvePoints.add(new PointF(0.375f, 0.375f));
            curvePoints.add(new PointF(1.0f, 1.0f));

            ToneCurve curveFilter = new ToneCurve(renderScript, context.getResources());
            curveFilter.setBasePoints(curvePoints);
            // The lookup table is built after the points are set, so it reflects this curve.
            curveFilter.buildLookupTable();

            curveFilter.apply(curveFilter, input, output);


            return curveFilter;
        }

        if ("curves".equalsIgnoreCase(effect.getType())) {


            try {
                // Finds the curve file named by effect.getAcv(). A null file skips the branch, and
                // the method then returns null.
                File file = FilterStorage.getFilterFile(effect.getAcv(), context);


                if (file != null) {

                    ToneCurve curveFilter = new ToneCurve(renderScript, context.getResources());
                    FileInputStream inLook = new FileInputStream(file);
                    // The finally block closes the stream even when loadCurves throws.
                    try {
                        curveFilter.loadCurves(inLook);
                    } finally {
                        inLook.close();
                    }
                    curveFilter.buildLookupTable();

                    curveFilter.apply(curveFilter, input, output);


                    return curveFilter;
                }
            } catch (OutOfMemoryError e) {
                throw e;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        //endregion


        //region #-------------->>> LIGHT

        if ("sharpness".equalsIgnoreCase(effect.getType())) {

            // Doubles the value before building the kernel. Value 0.5 gives strength 1.
            float strength = effect.getValueFloat() * 2f;

            StrengthFilter imageSharpness = new StrengthFilter(renderScript, context.getResources());

            imageSharpness.strength = strength;

            float v = -strength;
            // Builds a cross-shaped 3×3 sharpen kernel. The centre is 1 + 4s and the four direct
            // neighbours are −s, so the weights sum to 1. Flat areas stay unchanged and edges are
            // amplified. With s = 1 the centre is 5 and the neighbours are −1.
            Matrix3f sharpnessMatrix = new Matrix3f();

            sharpnessMatrix.set(0, 0, 0f);
            sharpnessMatrix.set(0, 1, v);
            sharpnessMatrix.set(0, 2, 0f);

            sharpnessMatrix.set(1, 0, v);
            sharpnessMatrix.set(1, 1, 1f + 4f * strength);
            sharpnessMatrix.set(1, 2, v);

            sharpnessMatrix.set(2, 0, 0f);
            sharpnessMatrix.set(2, 1, v);
            sharpnessMatrix.set(2, 2, 0f);

            imageSharpness.setKernel(sharpnessMatrix);

            imageSharpness.runKernel(imageSharpness, input, output);


            return imageSharpness;
        }

        //endregion


        //region #------------->>> BLEND

        if ("blend".equalsIgnoreCase(effect.getType())) {

            String path = FilterStorage.getFilterFile(effect.getLayer(), context).getAbsolutePath();

            path = "file://" + path;


            Bitmap bitmap;
            // When a live source bitmap exists, the layer is requested at the source's size.
            // Otherwise it loads without a size.
            if (rSBitmap != null && !rSBitmap.isRecycled())
                bitmap = BitmapLoader.getInstance().loadBitmap(path, new BitmapSize(rSBitmap.getWidth(), rSBitmap.getHeight()), null);
            else
                bitmap = BitmapLoader.getInstance().loadBitmap(path, (BitmapSize) null, (LoadOptions) null);

            // A missing or recycled layer is reported as OutOfMemoryError, the same error type the
            // curves branch rethrows.
            if (bitmap == null || bitmap.isRecycled()) {
                throw new OutOfMemoryError("Unable to load texture from " + path);
            }

            Rotation rotation = effect.getLayerRotation();
            boolean flip_x = effect.isLayerFlipHorizontal();
            boolean flip_y = effect.isLayerFlipVertical();
            boolean useCropFrame = effect.isCropable();

            if (bitmap != null) {
                // The vertical flip flag is passed inverted, so rotateTexture flips vertically
                // only when the layer is not marked as flipped vertically. rotateTexture may
                // recycle the loaded bitmap and return a new one.
                bitmap = rotateTexture(bitmap, rotation, flip_x, !flip_y, useCropFrame, rSBitmap);
            }

            if (bitmap == null || bitmap.isRecycled()) {
                throw new OutOfMemoryError("Unable to load texture from " + path);
            }

            // Usage flag 1 is Allocation.USAGE_SCRIPT, the same as the later branches, with no
            // mipmaps.
            Allocation allocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);

            // The layer allocation is destroyed after each mode's filter has run. A mode matching
            // none of these literals leaves the block, and the method returns null.
            if ("screen".equalsIgnoreCase(effect.getMode())) {
                BlendScreenFilter blend = new BlendScreenFilter(renderScript, context.getResources());

                blend.setInputAllocation(allocation);
                blend.apply(blend, input, output);


                allocation.destroy();

                return blend;
            }

            if ("multiply".equalsIgnoreCase(effect.getMode())) {
                BlendMultiplyFilter blend = new BlendMultiplyFilter(renderScript, context.getResources());

                blend.setInputAllocation(allocation);
                blend.apply(blend, input, output);


                allocation.destroy();

                return blend;
            }

            if ("overlay".equalsIgnoreCase(effect.getMode())) {
                BlendOverlayFilter blend = new BlendOverlayFilter(renderScript, context.getResources());

                blend.setInputAllocation(allocation);
                blend.apply(blend, input, output);


                allocation.destroy();

                return blend;

            }

            if ("darken".equalsIgnoreCase(effect.getMode())) {
                BlendDarkenFilter blend = new BlendDarkenFilter(renderScript, context.getResources());

                blend.setInputAllocation(allocation);
                blend.apply(blend, input, output);


                allocation.destroy();


                return blend;
            }

            if ("lighten".equalsIgnoreCase(effect.getMode())) {
                BlendLightenFilter blend = new BlendLightenFilter(renderScript, context.getResources());

                blend.setInputAllocation(allocation);
                blend.apply(blend, input, output);


                allocation.destroy();

                return blend;
            }

            if ("normal".equalsIgnoreCase(effect.getMode())) {
                BlendNormalFilter blend = new BlendNormalFilter(renderScript, context.getResources());

                blend.setInputAllocation(allocation);
                blend.apply(blend, input, output);


                allocation.destroy();

                return blend;
            }

            if ("colorburn".equalsIgnoreCase(effect.getMode())) {
                ColorBurnBlendFilter blend = new ColorBurnBlendFilter(renderScript, context.getResources());

                blend.setInputAllocation(allocation);
                blend.apply(blend, input, output);

                allocation.destroy();


                return blend;
            }

            if ("colordodge".equalsIgnoreCase(effect.getMode())) {
                ColorDodgeBlendFilter blend = new ColorDodgeBlendFilter(renderScript, context.getResources());

                blend.setInputAllocation(allocation);
                blend.apply(blend, input, output);

                allocation.destroy();


                return blend;
            }

            if ("hardlight".equalsIgnoreCase(effect.getMode())) {
                BlendHardLightFilter blend = new BlendHardLightFilter(renderScript, context.getResources());

                blend.setInputAllocation(allocation);
                blend.apply(blend, input, output);

                allocation.destroy();


                return blend;
            }

            if ("linearburn".equalsIgnoreCase(effect.getMode())) {
                BlendLinearBurnFilter blend = new BlendLinearBurnFilter(renderScript, context.getResources());

                blend.setInputAllocation(allocation);
                blend.apply(blend, input, output);

                allocation.destroy();


                return blend;
            }

        }
        //endregion

        if ("vignette".equalsIgnoreCase(effect.getType())) {

            // Uses the value's magnitude scaled to 0..255, so −0.5 and 0.5 both give 127.
            int strength = (int) (Math.abs(effect.getValueFloat()) * 255f);
            // The vignette is drawn to match rSBitmap and applied through an overlay blend. If no
            // bitmap comes back, the branch is skipped and the method returns null.
            Bitmap vignette = PhotoVignetDrawable.createVignetBitmap(rSBitmap, strength, context);
            if (vignette != null) {
                Allocation texture = Allocation.createFromBitmap(renderScript, vignette, Allocation.MipmapControl.MIPMAP_NONE, 1);
                BlendOverlayFilter vignetFilter = new BlendOverlayFilter(renderScript, context.getResources());
                vignetFilter.setInputAllocation(texture);
                vignetFilter.apply(vignetFilter, input, output);

                // The texture and vignette bitmap are released only after the filter has run.
                texture.destroy();
                vignette.recycle();


                return vignetFilter;
            }
        }

        if ("noise".equalsIgnoreCase(effect.getType())) {

            // Negative values give the same noise amount as positive ones.
            float defaultValue = Math.abs(effect.getValueFloat());
            NoiseFilter noiseFilter = new NoiseFilter(renderScript, context.getResources());

            noiseFilter.setAmount(defaultValue);

            noiseFilter.runKernel(noiseFilter, input, output);


            return noiseFilter;
        }


        if ("warmth".equalsIgnoreCase(effect.getType())) {

            // Maps -1..1 onto 3750..6250 around 5000. For value 0: (0.5 × 2500 − 1250) + 5000 =
            // 5000.
            float defaultWarmth = (((effect.getValueFloat() + 1) / 2) * 2500f - 1250) + 5000;


            // The warm side is stretched fourfold. 6250 becomes 6250 + 1250 × 3 = 9000.
            if (defaultWarmth > 5000)
                defaultWarmth += (defaultWarmth - 5000.0f) * 3.0f;

            // The warm side uses a small factor and the cool side a larger one. Value 1 gives
            // (9000 − 5000) × 0.00006 = 0.24. Value −1 gives (3750 − 5000) × 0.0004 = −0.5. Value
            // 0 gives 0.
            double lightnessFactor = 0.00006;
            if (defaultWarmth < 5000.0)
                lightnessFactor = 0.0004;


            float temperatureValue = (float) ((defaultWarmth - 5000.0) * lightnessFactor);

            WhiteBalanceFilter warmthFilter = new WhiteBalanceFilter(renderScript, context.getResources());
            warmthFilter.setTemperature(temperatureValue);
            // Only temperature is driven by this effect, so the tint is reset each time.
            warmthFilter.resetTint();

            warmthFilter.runKernel(warmthFilter, input, output);


            return warmthFilter;

        }


        if ("clarity".equalsIgnoreCase(effect.getType())) {

            float defaultClarity = effect.getValueFloat();

            // Clarity compares the image against a 100×100 blurred copy, blurred with argument 3.
            Bitmap bitmap = createBlurBitmap(rSBitmap, 100, 100, 3);

            Allocation texture = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

            ClarityFilter clarityFilter = new ClarityFilter(renderScript, context.getResources());
            clarityFilter.setInputAllocation(texture);
            clarityFilter.setClarity(defaultClarity);
            clarityFilter.apply(clarityFilter, input, output);

            texture.destroy();
            bitmap.recycle();

            return clarityFilter;
        }


        if ("shadows".equalsIgnoreCase(effect.getType())) {

            float defaultShadows = effect.getValueFloat();
            Bitmap bitmap = createBlurBitmap(rSBitmap, 100, 100, 10);

            // Measures brightness on the small blurred copy, not the full image, so the loop reads
            // 10,000 pixels at most.
            light = countAverageLight(bitmap);

            Allocation texture = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

            HighlightShadowFilter shadowsFilter = new HighlightShadowFilter(renderScript, context.getResources());

            shadowsFilter.setInputMap(texture);

            // Highlights stay fixed at 1 and only shadows follow the value. The measured light
            // value is used as the radius.
            shadowsFilter.setHighlights(1f);
            shadowsFilter.setShadows(defaultShadows);
            shadowsFilter.setRadius((float) light);

            shadowsFilter.runKernel(shadowsFilter, input, output);

            texture.destroy();
            bitmap.recycle();

            return shadowsFilter;
        }


        if ("highlights".equalsIgnoreCase(effect.getType())) {

            // Maps the value to 0..0.95 and then splits it at 0.5. Value −1 gives 0 and value 0
            // gives 0.475, both doubled to 0..0.95. Value 1 gives 0.95, which becomes −(1 − 0.45 ×
            // 2) = −0.1. Above about 0.053 the result jumps from positive to negative.
            float defaultHighlights = (1f + effect.getValueFloat()) / 2;

            defaultHighlights = (float) (defaultHighlights * 0.95);

            if (defaultHighlights > 0.5)
                defaultHighlights = -1f * (1f - (defaultHighlights - 0.5f) * 2f);
            else if (defaultHighlights <= 0.5)
                defaultHighlights = defaultHighlights * 2f;

            // An exact zero, reached for value −1, is nudged to 0.05 so the filter never receives
            // zero highlights.
            if (defaultHighlights == 0)
                defaultHighlights += 0.05f;

            Bitmap bitmap = createBlurBitmap(rSBitmap, 100, 100, 10);

            light = countAverageLight(bitmap);

            Allocation texture = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

            HighlightShadowFilter highlightsFilter = new HighlightShadowFilter(renderScript, context.getResources());
            highlightsFilter.setInputMap(texture);

            highlightsFilter.setHighlights(defaultHighlights);
            // Shadows stay at 0 here, the mirror of the shadows branch.
            highlightsFilter.setShadows(0f);
            highlightsFilter.setRadius((float) light);

            highlightsFilter.runKernel(highlightsFilter, input, output);

            texture.destroy();
            bitmap.recycle();

            return highlightsFilter;
        }


        if ("noisereduction".equalsIgnoreCase(effect.getType())) {

            // Inverts the value. Value 0 gives strength 1, and value 1 gives 0.15.
            float noiseReductionStrening = 1f - effect.getValueFloat() * 0.85f;

            // Noise reduction uses a larger 200×200 blurred copy than the other branches.
            Bitmap bitmap = createBlurBitmap(rSBitmap, 200, 200, 3);
            Allocation texture = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

            NoiseReductionFilter noiseReduction = new NoiseReductionFilter(renderScript, context.getResources());
            noiseReduction.setInputMap(texture);
            noiseReduction.setStrength(noiseReductionStrening);
            noiseReduction.runKernel(noiseReduction, input, output);

            texture.destroy();
            bitmap.recycle();


            return noiseReduction;
        }


        if ("hdr".equalsIgnoreCase(effect.getType())) {

            float defaultHDR = effect.getValueFloat();

            Bitmap sourceBitmap = createBlurBitmap(rSBitmap, 100, 100, 3);
            light = countAverageLight(sourceBitmap);

            Allocation texture = Allocation.createFromBitmap(renderScript, sourceBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

            HdrFilter hdrFilter = new HdrFilter(renderScript, context.getResources());
            hdrFilter.setDetailMap(texture);
            hdrFilter.setExposure(defaultHDR);

            // HDR contrast comes from the measured brightness of the blurred copy, and its
            // exposure takes the raw value.
            float contrast = (float) light;
            hdrFilter.setContrast(contrast);
            hdrFilter.runKernel(hdrFilter, input, output);
            texture.destroy();
            sourceBitmap.recycle();

            return hdrFilter;
        }

        if ("anaglifDistortion".equalsIgnoreCase(effect.getType())) {

            // This type passes the raw value to Utils.range with bounds ±0.03. The "anaglyph" type
            // below scales the value by 0.03 instead.
            float defaultDistortion = Utils.range(effect.getValueFloat(), -0.03f, 0.03f);

            AnaglyphFilter anaglyphFilter = new AnaglyphFilter(renderScript, context.getResources());

            anaglyphFilter.setDistortion(defaultDistortion);
            // prepare is called after the distortion is set and before the kernel runs.
            anaglyphFilter.prepare();

            anaglyphFilter.runKernel(anaglyphFilter, input, output);


            return anaglyphFilter;

        }

        if ("anaglyph".equalsIgnoreCase(effect.getType())) {

            // Value 1 gives a distortion of 0.03, and value −0.5 gives −0.015.
            float defaultAnaglyph = effect.getValueFloat() * 0.03f;

            AnaglyphFilter anaglyphFilter = new AnaglyphFilter(renderScript, context.getResources());

            anaglyphFilter.setDistortion(defaultAnaglyph);
            anaglyphFilter.prepare();

            anaglyphFilter.runKernel(anaglyphFilter, input, output);


            return anaglyphFilter;

        }


        if ("bulgeDistortion".equalsIgnoreCase(effect.getType())) {

            float defaultProgress = (float) Utils.range(effect.getValueFloat(), -1.f, 1.f);

            BulgeDistortionFilter bulgeFilter = new BulgeDistortionFilter(renderScript, context.getResources());

            // Inward bulge uses a smaller scale and radius than outward
            if (defaultProgress < 0) {
                // Value −0.5 gives scale −0.2 with radius 0.4. Value 0.5 gives scale 0.375 with
                // radius 0.82.
                bulgeFilter.setScale(defaultProgress * 0.4f);
                bulgeFilter.setRadius(0.4f);
            } else {
                bulgeFilter.setScale(defaultProgress * 0.75f);
                bulgeFilter.setRadius(0.82f);
            }
            bulgeFilter.setInputMap(input);

            bulgeFilter.runKernel(bulgeFilter, input, output);


            return bulgeFilter;

        }


        if ("skewVerticalDistortion".equalsIgnoreCase(effect.getType())) {

            // Both skew types pass the value to Utils.range with bounds 0 and 2.
            float vDistortionStrength = (float) Utils.range(effect.getValueFloat(), 0, 2.0);

            SkewVerticalDistortionFilter vDistortion = new SkewVerticalDistortionFilter(renderScript, context.getResources());
            vDistortion.setInputMap(input);
            vDistortion.setSkew(vDistortionStrength);

            vDistortion.runKernel(vDistortion, input, output);

            return vDistortion;
        }

        if ("skewHorizontalDistortion".equalsIgnoreCase(effect.getType())) {

            float hDistortionStrength = (float) Utils.range(effect.getValueFloat(), 0, 2.0);

            SkewHorizontalDistortionFilter hDistortion = new SkewHorizontalDistortionFilter(renderScript, context.getResources());
            hDistortion.setInputMap(input);

            hDistortion.setSkew(hDistortionStrength);

            hDistortion.runKernel(hDistortion, input, output);


            return hDistortion;
        }

        if ("fishEyeDistortion".equalsIgnoreCase(effect.getType())) {

            // Takes the square root before applying bounds 0 and 0.9. Value 0.25 gives a curve of
            // 0.5. Math.sqrt of a negative value is NaN.
            float fishEyeDistortionCurve = (float) Utils.range(Math.sqrt(effect.getValueFloat()), 0, 0.9f);

            CurveFilter fishEyeDistortion = new CurveFilter(renderScript, context.getResources());
            fishEyeDistortion.setInputMap(input);

            fishEyeDistortion.applyCurve(fishEyeDistortionCurve);

            fishEyeDistortion.runKernel(fishEyeDistortion, input, output);


            return fishEyeDistortion;

        }


        // Reached when no type matched or a matched branch produced no filter.
        return null;
    }


    /**
     * Returns a darkness score in 0..1 from the mean of each pixel's averaged RGB channels, each
     * scaled to 0..1. The score is 1 − mean + 0.14, clamped. A mean of 0.5 gives 0.64, and a mean
     * of 0.1 would give 1.04 and is clamped to 1. A null bitmap gives 0.
     */
    private static double countAverageLight(Bitmap rSBitmap) {
        if (rSBitmap == null)
            return 0;

        double avegrage = 0;
        // Reads pixels one at a time with getPixel, so callers pass the small blurred copy rather
        // than the full image.
        for (int x = 0; x < rSBitmap.getWidth(); x++) {
            for (int y = 0; y < rSBitmap.getHeight(); y++) {
                int intPixel = rSBitmap.getPixel(x, y);
                avegrage += (Color.red(intPixel) + Color.green(intPixel) + Color.blue(intPixel)) * 1.d / 3.d / 255.d;
            }
        }

        avegrage /= rSBitmap.getWidth() * rSBitmap.getHeight();

        return Math.min(Math.max(0, 1 - avegrage + 0.14), 1);
    }

    /**
     * Returns a blurred copy of rSBitmap squeezed to exactly width × height, whatever the source
     * aspect ratio. The scale argument is handed to PhotoBlur.blur. The result is null when the
     * source is null or blurring returns null.
     */
    private static Bitmap createBlurBitmap(Bitmap rSBitmap, int width, int height, int scale) {

        if (rSBitmap == null)
            return null;

        Bitmap tempBitmap = Bitmap.createScaledBitmap(rSBitmap, width, height, true);
        Bitmap copyBitmap = PhotoBlur.blur(tempBitmap, scale);

        // The scaled intermediate is recycled only when blur returned a different, non-null
        // bitmap. This avoids recycling the bitmap being returned.
        if (copyBitmap != null && copyBitmap != tempBitmap) {
            tempBitmap.recycle();
        }

        if (copyBitmap == null)
            return null;

        return copyBitmap;
    }

    /**
     * Rotates and flips a layer texture, and optionally crops it to the aspect ratio of
     * destBitmap. When a new bitmap is produced, the input is recycled, so callers must use only
     * the returned bitmap. destBitmap is read only when useCropFrame is true.
     */
    public static Bitmap rotateTexture(Bitmap bitmap, Rotation rotation, boolean flip_x, boolean flip_y,
                                       boolean useCropFrame, Bitmap destBitmap) {

        Matrix matrix = new Matrix();
        switch (rotation) {
            // ROTATION_90 applies 270 degrees and ROTATION_270 applies 90, so these two run in the
            // opposite direction to their names.
            case ROTATION_90:
                matrix.postRotate(270);
                break;
            case ROTATION_180:
                matrix.postRotate(180);
                break;
            case ROTATION_270:
                matrix.postRotate(90);
                break;
            default:
                break;
        }
        // The flips are post-concatenated, so they act after the rotation, on the rotated image's
        // axes.
        if (flip_x) {
            matrix.postScale(-1, 1);
        }
        if (flip_y) {
            matrix.postScale(1, -1);
        }
        // An identity matrix, meaning no rotation and no flips, skips copying entirely.
        if (!matrix.isIdentity()) {
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            if (result != bitmap) {
                bitmap.recycle();
                bitmap = result;
            }
        }
        if (!useCropFrame) {
            return bitmap;
        }

        // setRectToRect with CENTER scales the destination rectangle to fit inside the texture and
        // centres it. That gives the largest centred region with the destination's aspect ratio.
        // For a 1000×500 texture and a 400×400 destination, the scale is min(2.5, 1.25) = 1.25, so
        // the region is 500×500 at left 250, top 0.
        RectF texture = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF canvas = new RectF(0, 0, destBitmap.getWidth(), destBitmap.getHeight());
        Matrix m = new Matrix();
        m.setRectToRect(canvas, texture, Matrix.ScaleToFit.CENTER);
        m.mapRect(canvas);
        Rect cropRect = new Rect();
        // Rounding the edges inward, with ceil on left and top and floor on right and bottom,
        // keeps the crop inside the texture when coordinates are fractional.
        cropRect.left = (int) Math.ceil(canvas.left);
        cropRect.top = (int) Math.ceil(canvas.top);
        cropRect.right = (int) Math.floor(canvas.right);
        cropRect.bottom = (int) Math.floor(canvas.bottom);

        Bitmap copy = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());

        // A crop covering the whole texture can return the same bitmap, which is then kept rather
        // than recycled.
        if (copy != bitmap) {
            bitmap.recycle();
            bitmap = copy;
        }

        return bitmap;
    }
}
