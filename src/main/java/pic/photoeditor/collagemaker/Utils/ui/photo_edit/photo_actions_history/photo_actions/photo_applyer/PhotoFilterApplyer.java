/*
 * Applies a filter's effects to a bitmap one at a time. For each effect it tries three back ends
 * in turn: a manual implementation, then a RenderScript script, then a GPUImage filter.
 * applayFilter creates the RenderScript and GPUImage that applyFilter and applyEffect share, and
 * releases them at the end. When an effect returns a different bitmap, the one it replaced is
 * recycled, and this includes the caller's input after the first such change. If anything throws,
 * the whole filter is applied again through PhotoFilterApplayer on a new GPUImage.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_applyer;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Filter;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoFilterApplayer;

public class PhotoFilterApplyer {

    public Bitmap applayFilter(Filter filter, Bitmap bitmap, Context context, boolean testHorisontalFlip) {
        try {
            Bitmap result=null;
            RenderScript rs = RenderScript.create(context);
            GPUImage gpuImage = new GPUImage(context);
            result = applyFilter(filter, bitmap, gpuImage, rs, context);
            // If releasing the shared objects throws, PhotoFilterApplayer applies the whole filter
            // again on top of the per-effect result, so in that branch the filter runs twice.
            try {
                gpuImage.deleteImage();
                rs.destroy();
            } catch (Exception e1) {
                gpuImage = new GPUImage(context);
                gpuImage.setImage(result);
                PhotoFilterApplayer filterApplayer = new PhotoFilterApplayer();
                filterApplayer.applayFilter(filter, gpuImage, context, testHorisontalFlip);
                result = gpuImage.getBitmapWithFilterApplied();
                gpuImage.deleteImage();
            }
            return result;
        } catch (Exception e) {
        }
        // This fallback runs after any exception above, on a fresh GPUImage that gets the input
        // bitmap.
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(bitmap);
        PhotoFilterApplayer filterApplayer = new PhotoFilterApplayer();
        filterApplayer.applayFilter(filter, gpuImage, context, testHorisontalFlip);
        Bitmap bitmap1 = gpuImage.getBitmapWithFilterApplied();
        gpuImage.deleteImage();
        return bitmap1;
    }

    /**
     * Effects run in list order, each on the output of the one before. A null filter, or a null or
     * empty effect list, returns the input unchanged, and null entries are skipped.
     */
    public Bitmap applyFilter(Filter fl, Bitmap bitmap, GPUImage gpuImage, RenderScript rs, Context context) {
        if (fl != null) {
            if (fl.getEffects() != null && fl.getEffects().size() > 0) {
                for (Effect e : fl.getEffects()) {
                    if (e != null) {
                        bitmap = applyEffect(e, bitmap, gpuImage, rs, context);
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Recycles the original only when a different replacement exists that is not yet recycled; if
     * an effect returns the same bitmap or null, nothing is recycled.
     */
    protected void recycleIfNew(Bitmap original, Bitmap modified) {
        if (original != modified) {
            if (modified != null && !modified.isRecycled()) {
                if (original != null && !original.isRecycled()) {
                    original.recycle();
                }
            }
        }
    }

    private Bitmap applyEffect(Effect e, Bitmap bitmap, GPUImage gpuImage, RenderScript rs, Context context) {
        Bitmap modified = null;
        try {
            // Any Throwable from the manual path, including OutOfMemoryError, is caught and
            // treated as having no manual result.
            modified = applyEffectManual(e, bitmap, context);
        } catch (Throwable t) {
        }
        // RenderScript is tried only when the manual path gave no result and a RenderScript
        // instance was passed in.
        if (modified == null && rs != null) {
            try {
                modified = applyEffectRenderScript(e, bitmap, rs, context);
            } catch (Exception ex) {

            }
        }
        if (modified == null) {
            // GPUImage handles every effect the first two back ends did not handle.
            modified = applyEffectGpu(e, bitmap, gpuImage, context);
        }
        recycleIfNew(bitmap, modified);
        return modified;
    }

    private Bitmap applyEffectGpu(Effect e, Bitmap bitmap, GPUImage gpuImage, Context context) {
        gpuImage.setFilter(PhotoFilterApplayer.createFilter(e, bitmap, context));
        return gpuImage.getBitmapWithFilterApplied(bitmap);

    }

    private Bitmap applyEffectManual(Effect effect, Bitmap bitmap, Context context) {
        return PhotoManualFilters.applyManual(effect, bitmap, context);
    }

    private Bitmap applyEffectRenderScript(Effect e, Bitmap bitmap, RenderScript rs, Context context) {
        // The output allocation gets the same type as the input, so it matches the bitmap's size
        // and pixel format.
        Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptC script = PhotoScriptCreator.createScript(e, bitmap, rs, input, output, context);
        // A null script means RenderScript does not handle this effect; the allocations are freed
        // and null is returned, so the caller falls back to GPUImage.
        if (script == null) {
            input.destroy();
            output.destroy();
            return null;
        }
        // The result is copied into a new bitmap of the input's size, kept in the shared
        // Utils.filterBitmap until the next RenderScript effect replaces it.
        Utils.filterBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        output.copyTo(Utils.filterBitmap);
        script.destroy();
        return Utils.filterBitmap;
    }

}
