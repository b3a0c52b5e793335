/*
 * Abstract base for undoable photo edits: keeps the file URIs for an action's original and preview
 * images and its transform quad, and runs a shared apply routine that subclasses plug into through
 * applyWithOOM. apply makes a mutable copy of the input, hands it to applyWithOOM and recycles
 * every intermediate bitmap that is not the returned one. If memory runs out, apply clears the
 * caches and retries once on a copy scaled to 90%. Subclasses override applyTransform to map
 * points through the edit; the base version returns an unchanged copy.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.renderscript.RSRuntimeException;

import java.io.IOException;

import app.filters.MemoryManager;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_errors.PhotoHandledException;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.UtilsRect;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public abstract class PhotoBaseAction implements PhotoAction {

    private String originalUri = null;

    private String previewUri = null;

    private PointF[] transform;

    public void removeFiles() {
        Utils.removeFileFromUndo(previewUri);
        Utils.removeFileFromUndo(originalUri);
    }

    public PointF[] getTransform() {
        return transform;
    }

    /**
     * The points are cloned on the way in, so later changes to the caller's array do not alter the
     * stored transform.
     */
    @Override
    public void setTransform(PointF[] transform) {
        this.transform = UtilsRect.clonePoints(transform);
    }

    @Override
    public void setOriginalUri(String originalUri) {
        this.originalUri = originalUri;
    }

    @Override
    public void setPreviewUri(String previewUri) {
        this.previewUri = previewUri;
    }

    @Override
    public String getOriginalUri() {
        return originalUri;
    }

    @Override
    public String getPreviewUri() {
        return previewUri;
    }

    /**
     * Default mapping for actions that do not move pixels: it returns a copy of the input, so
     * callers may modify the result freely.
     */
    @Override
    public PointF[] applyTransform(PointF[] points) {
        return UtilsRect.clonePoints(points);
    }

    /**
     * Logs only when both arguments are non-null and the app setting for RenderScript exception
     * logging is enabled; otherwise the exception is dropped.
     */
    public static void logRsException(Context context, RSRuntimeException e) {
        if (e != null && context != null && new SettingsApp(context).getRsExceptionsLog()) {
            PhotoHandledException.logHandledThrow("Rs apply fail : ", e);
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap) throws IOException {
        // A missing or recycled input is reported as OutOfMemoryError, the same signal the rest of
        // this method uses for bitmap allocation failure.
        if(bitmap == null || bitmap.isRecycled()){
            throw new OutOfMemoryError("action");
        }
        Bitmap result = null;
        try {
            result = Utils.convertToMutable(bitmap);
            if (result == null || result.isRecycled()) {
                throw new OutOfMemoryError("Can't copy bitmap.");
            }
            new StringBuilder().append(result);
            Bitmap r = applyWithOOM(result);
            // Both the caller's bitmap and the mutable copy are recycled only when the subclass
            // returned a different live bitmap, so a result that is one of them is never freed.
            recycleIfNew(bitmap, r);
            recycleIfNew(result, r);
            return r;
        } catch (OutOfMemoryError e) {
            // retry on a slightly downscaled copy
            if (result != bitmap) {
                recycle(result);
            }
            result = null;
            clearMem();
            if(bitmap == null || bitmap.isRecycled()){
                throw new OutOfMemoryError("action");
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if(bitmap == null || bitmap.isRecycled()){
                throw new OutOfMemoryError("action");
            }
            // Example: a 1000x800 input is retried at 900x720, because (int)(0.9f*1000) is 900 and
            // (int)(0.9f*800) is 720. Only one retry is made; an OutOfMemoryError thrown inside
            // this block reaches the caller.
            result = Bitmap.createScaledBitmap(bitmap, (int)(0.9f * width), (int)(0.9f * height), true);
            if (result == null || result.isRecycled()) {
                throw new OutOfMemoryError("Can't copy bitmap.");
            }
            recycleIfNew(bitmap, result);
            bitmap = result;
            result = Utils.convertToMutable(bitmap);
            if (result == null || result.isRecycled()) {
                throw new OutOfMemoryError("Can't copy bitmap.");
            }
            Bitmap r = applyWithOOM(result);
            recycleIfNew(bitmap, r);
            recycleIfNew(result, r);
            return r;
        } catch (RSRuntimeException e) {
            PhotoHandledException.logHandledThrow("RSRuntimeException", e);
            throw e;
        } catch (Exception e) {
            // Other failures are rethrown as IOException after the caches are cleared.
            clearMem();
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        } catch (Throwable e) {
            PhotoHandledException.logHandledThrow("PhotoBaseAction apply exception", e);
        }
        return result;
    }

    /**
     * Frees the shared filter cache and the SVG sticker map before asking for garbage collection,
     * to make room for the scaled retry.
     */
    private void clearMem() {
        MemoryManager.getInstance().clearCache();
        PhotoSvgHash.getInstance().getMap().clear();
        System.gc();
    }

    protected abstract Bitmap applyWithOOM(Bitmap bitmap) throws OutOfMemoryError, IOException;

    public void log(String s) {
        String log = getClass().getSimpleName()+": "+s;
    }

    protected void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Recycles original only when recicled is a different bitmap that is still live; the same
     * object, null, or a recycled result leaves original untouched.
     */
    protected void recycleIfNew(Bitmap original, Bitmap recicled) {
        if (original != recicled && recicled != null && !recicled.isRecycled() && original != null
                && !original.isRecycled()) {
            original.recycle();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public int getProgressWeight() {
        return 1;
    }
}
