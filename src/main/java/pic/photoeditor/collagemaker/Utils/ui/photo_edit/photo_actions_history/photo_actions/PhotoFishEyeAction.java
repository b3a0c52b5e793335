/*
 * Applies a fisheye-style distortion to a centre crop of a photo, and maps region points through
 * the same crop. applyWithOOM first tries a RenderScript pass: a curve kernel followed by a
 * hard-light blend with the fisheye_mask drawable. If RenderScript throws, it falls back to a
 * GPUImage filter group with the same two stages. Both paths crop with BitmapUtils.getCropRect and
 * derive the strength from percentage in the same way. The context is transient, so Java
 * serialization drops it, and it has to be set again with setContext before either path runs.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;

import app.filters.BlendHardLightFilter;
import app.filters.CurveFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.BitmapUtils;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.UtilsRect;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageFishEyeFilter;

public class PhotoFishEyeAction extends PhotoBaseAction {
    /**
     * Area of the bitmap in fractions, defaulting to the whole unit square; applyTransform maps
     * these corners onto the caller's points.
     */
    private RectF bitmapProportion = new RectF(0f, 0f, 1f, 1f);
    private double percentage = 0d;
    private transient Context context;


    public PhotoFishEyeAction(double percentage, Context context, RectF bitmapProportion) {
        this.context = context;
        this.percentage = percentage;
        this.bitmapProportion = bitmapProportion;
    }

    @Override
    public PointF[] applyTransform(PointF[] points01) {
        PointF[] points = UtilsRect.rectToPoints(BitmapUtils.getCropRect(bitmapProportion));
        // Builds a poly-to-poly matrix that sends the corners of bitmapProportion to points01,
        // then moves the crop rectangle's corners through it, giving where the crop lands in the
        // caller's coordinates.
        PointF[] pointsResult = UtilsRect.applayMatrixToPoints(points, UtilsRect.getMatrixPolyToPoly(UtilsRect.rectToPoints(bitmapProportion), points01));
        return UtilsRect.clonePoints(pointsResult);
    }

    @Override
    public int getProgressWeight() {
        return 2;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap applyWithOOM(Bitmap bitmap) throws OutOfMemoryError {
        Bitmap result = null;
        // Only RSRuntimeException triggers the fallback; OutOfMemoryError passes up to the caller.
        // The fallback receives the caller's uncropped bitmap, because applyRenderScript only
        // reassigns its own parameter, so the GPU path crops again.
        try {
            result = applyRenderScript(bitmap);
        } catch (RSRuntimeException e) {
            logRsException(context, e);
            result = applyGpuImage(bitmap);
        }
        return result;
    }

    protected Bitmap applyRenderScript(Bitmap bitmap) throws OutOfMemoryError {
        Rect crop = BitmapUtils.getCropRect(bitmap.getWidth(), bitmap.getHeight());
        bitmap = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        // The square root lifts small strengths: percentage 0.25 gives 0.5 and 0.04 gives 0.2,
        // which Utils.range then bounds by 0 and 0.9; percentage 1 gives 1, above that upper
        // bound.
        double correctedPercentage = Math.sqrt(percentage);
        float value = (float) Utils.range(correctedPercentage, 0f, 0.9f);
        // The finally block destroys every allocation and the RenderScript context, also when a
        // kernel throws; the null checks cover allocations that were never created.
        RenderScript rs = RenderScript.create(context);
        Allocation inputAllocation = null;
        Allocation outputAllocation = null;
        Allocation mask = null;
        try {
            inputAllocation = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            outputAllocation = Allocation.createTyped(rs, inputAllocation.getType());
            // First stage: the curve kernel reads inputAllocation and writes outputAllocation
            // using the strength computed above.
            CurveFilter curveFilter = new CurveFilter(rs, context.getResources());
            curveFilter.setInputMap(inputAllocation);
            curveFilter.applyCurve(value);
            curveFilter.runKernel(curveFilter, inputAllocation, outputAllocation);

            // The mask resource is cast to BitmapDrawable, so it has to be a bitmap drawable or
            // this line throws ClassCastException.
            mask = Allocation.createFromBitmap(rs, ((BitmapDrawable) context.getResources().getDrawable(pic.photoeditor.collagemaker.R.drawable.fisheye_mask)).getBitmap(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            BlendHardLightFilter blend = new BlendHardLightFilter(rs, context.getResources());
            blend.setInputAllocation(mask);
            blend.apply(blend, outputAllocation, inputAllocation);

            // The cropped copy serves as the destination and is overwritten with the contents of
            // inputAllocation after the blend.
            Bitmap result = bitmap;
            inputAllocation.copyTo(result);

            return result;
        } finally {
            if (mask != null) mask.destroy();
            if (outputAllocation != null) outputAllocation.destroy();
            if (inputAllocation != null) inputAllocation.destroy();
            rs.destroy();
        }
    }

    protected Bitmap applyGpuImage(Bitmap bitmap) throws OutOfMemoryError {
        Rect crop = BitmapUtils.getCropRect(bitmap.getWidth(), bitmap.getHeight());
        bitmap = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        double correctedPercentage = Math.sqrt(percentage);
        float value = (float) Utils.range(correctedPercentage, 0f, 0.9f);
        // Same two stages on the GPU: the fisheye force comes first, then a hard-light blend with
        // the mask as the second input; the group runs them in list order.
        GPUImageFishEyeFilter curveFilter = new GPUImageFishEyeFilter();
        curveFilter.setForce(value);
        GPUImageHardLightBlendFilter blendFilter = new GPUImageHardLightBlendFilter();
        blendFilter.setBitmap(((BitmapDrawable) context.getResources().getDrawable(pic.photoeditor.collagemaker.R.drawable.fisheye_mask)).getBitmap());

        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(curveFilter);
        filters.add(blendFilter);

        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(group);
        Bitmap result = gpuImage.getBitmapWithFilterApplied(bitmap);
        recycleIfNew(bitmap, result);

        return result;
    }
}
