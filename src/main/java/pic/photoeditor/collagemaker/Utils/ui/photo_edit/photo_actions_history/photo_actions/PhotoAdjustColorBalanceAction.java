/*
 * Applies tone curves for the composite and each color channel to a copy of the input bitmap.
 * RenderScript's ToneCurve is tried first; on RSRuntimeException the same curves go to GPUImage's
 * tone-curve filter instead. Each curve is skipped when null or empty, and points are copied
 * before use so neither engine touches the stored arrays. The context is transient, so setContext
 * is needed after restore.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.renderscript.Allocation;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import app.filters.ToneCurve;

public class PhotoAdjustColorBalanceAction extends PhotoBaseAction {
    private PointF[] red;
    private PointF[] blue;
    private PointF[] green;
    private PointF[] rgb;
    private transient Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public PhotoAdjustColorBalanceAction(PointF[] rgb, PointF[] blue, PointF[] green, PointF[] red, Context context) {
        this.red = red;
        this.blue = blue;
        this.green = green;
        this.rgb = rgb;
        this.context = context;
    }


    @Override
    protected Bitmap applyWithOOM(Bitmap originalBitmap) throws OutOfMemoryError {
        // A mutable copy, so the RenderScript path can write its output back into it with copyTo.
        Bitmap result = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        try {
            applayRenderScript(result);
        } catch (RSRuntimeException e) {
            logRsException(context, e);
            e.printStackTrace();
            // The fallback filters the same copy; its return value replaces result because
            // GPUImage produces its own bitmap.
            result = applayGPUImage(result);
        }
        return result;
    }

    private void applayRenderScript(Bitmap result) {
        RenderScript renderScript = RenderScript.create(context);
        ToneCurve toneCurve = null;
        Allocation input = null;
        Allocation output = null;
        try {
        toneCurve = new ToneCurve(renderScript, context.getResources());

        if (rgb != null && rgb.length > 0) {
            toneCurve.setBasePoints(clonePoints(rgb));
        }
        // Callers pass (rgb, red, green, blue) to the constructor, so the red curve is kept in
        // blue and the blue curve in red.
        if (blue != null && blue.length > 0) {
            toneCurve.setRedPoints(clonePoints(blue));
        }
        if (green != null && green.length > 0) {
            toneCurve.setGreenPoints(clonePoints(green));
        }
        if (red != null && red.length > 0) {
            toneCurve.setBluePoints(clonePoints(red));
        }
        // Built after all curves are set and before apply, so the table reflects every channel.
        toneCurve.buildLookupTable();

        input = Allocation.createFromBitmap(renderScript, result, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // Output has the input's type, so copyTo writes a matching size and format back into
        // result.
        output = Allocation.createTyped(renderScript, input.getType());

        toneCurve.apply(toneCurve, input, output);

        // The finally block runs on both success and RSRuntimeException, so the fallback starts
        // without live RenderScript objects.
        output.copyTo(result);
        } finally {
            // Allocations, the script and the context are destroyed after every run.
            if (output != null) {
                output.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (toneCurve != null) {
                toneCurve.destroy();
            }
            renderScript.destroy();
        }
    }


    private Bitmap applayGPUImage(Bitmap originalBitmap) {
        GPUImage mGPUImage = new GPUImage(context);
        final GPUImageToneCurveFilter gpuImageToneCurve = new GPUImageToneCurveFilter();
        if (rgb != null && rgb.length > 0) {
            gpuImageToneCurve.setRgbCompositeControlPoints(clonePoints(rgb).toArray(new PointF[0]));
        }
        // Same channel order as the RenderScript path: blue holds the red curve, red the blue.
        if (blue != null && blue.length > 0) {
            gpuImageToneCurve.setRedControlPoints(clonePoints(blue).toArray(new PointF[0]));
        }
        if (green != null && green.length > 0) {
            gpuImageToneCurve.setGreenControlPoints(clonePoints(green).toArray(new PointF[0]));
        }
        if (red != null && red.length > 0) {
            gpuImageToneCurve.setBlueControlPoints(clonePoints(red).toArray(new PointF[0]));
        }
        mGPUImage.setFilter(gpuImageToneCurve);
        mGPUImage.setImage(originalBitmap);
        // The filtered bitmap is a separate object from the input, which is why the input is
        // passed to recycleIfNew alongside it.
        Bitmap filtered = mGPUImage.getBitmapWithFilterApplied();
        recycleIfNew(originalBitmap, filtered);
        mGPUImage.deleteImage();
        return filtered;
    }

    /**
     * A new PointF per entry keeps the engines from holding or changing the action's stored
     * points; ToneCurve takes the list directly, and the GPUImage path turns it back into an
     * array.
     */
    private ArrayList<PointF> clonePoints(PointF[] src) {
        ArrayList<PointF> result = new ArrayList<>();
        for (PointF p : src) {
            result.add(new PointF(p.x, p.y));
        }
        return result;
    }
}
