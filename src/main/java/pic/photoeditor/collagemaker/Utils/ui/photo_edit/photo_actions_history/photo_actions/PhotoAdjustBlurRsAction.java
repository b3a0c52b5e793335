/*
 * Composes a precomputed blur bitmap under the input, so the input stays sharp where the mask is
 * opaque and the blur shows everywhere else. setBlur and setMask save both bitmaps to undo files,
 * and applyWithOOM reloads either one from its URL when the transient copy is missing or recycled.
 * Drawing happens straight into the input bitmap, which is also the returned result, so the input
 * must be mutable. Both helper bitmaps are recycled after each run, and removeFiles deletes both
 * files.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.IOException;

import pic.photoeditor.collagemaker.Utils.photo_utils.BitmapUtils;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoAdjustBlurRsAction extends PhotoBaseAction {
    private transient Context context;
    /**
     * Transient like the mask; after restore or after a run it is rebuilt from blurUrl.
     */
    private transient Bitmap blur;
    private String blurUrl;

    private transient Bitmap mask;
    private String maskUrl;

    @Override
    public void removeFiles() {
        super.removeFiles();
        Utils.removeFileFromUndo(maskUrl);
        Utils.removeFileFromUndo(blurUrl);
    }

    /**
     * Needs the context set first, since the undo file is written with it; a null or recycled
     * bitmap is ignored.
     */
    public void setBlur(Bitmap blur) throws IOException {
        if (blur == null || blur.isRecycled()) {
            return;
        }
        this.blur = blur;
        this.blurUrl = Utils.saveBitmapForUndo(blur, context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public PhotoAdjustBlurRsAction(Context context) {
        this.context = context;
    }

    public PhotoAdjustBlurRsAction() {
    }

    public void setMask(Bitmap mask) throws IOException {
        if (mask == null || mask.isRecycled()) {
            return;
        }
        this.mask = mask;
        this.maskUrl = Utils.saveBitmapForUndo(mask, context);
    }

    public void setMaskUrl(String maskUrl) {
        this.maskUrl = maskUrl;
    }

    @Override
    protected Bitmap applyWithOOM(Bitmap originalBitmap) throws OutOfMemoryError {
        boolean hasMask = !TextUtils.isEmpty(maskUrl);

        if (!hasMask) {
            throw new IllegalArgumentException("maskUrl is empty");
        }
        // No copy is made: the canvas below writes into the caller's bitmap, which is also what is
        // returned.
        Bitmap result = originalBitmap;
        if (blur == null || blur.isRecycled()) {
            blurUrl = blurUrl.replaceAll("file://", "");
            blur = BitmapUtils.loadImageMaxSize(blurUrl);
        }
        if (mask == null || mask.isRecycled()) {
            maskUrl = maskUrl.replaceAll("file://", "");
            mask = BitmapUtils.loadImageMaxSize(maskUrl);
        }
        // A load that still yields no usable bitmap is reported as OutOfMemoryError with the path,
        // the error type this method declares.
        if (mask == null || mask.isRecycled()) {
            throw new OutOfMemoryError("Can't load bitmap. Path : " + maskUrl);
        }
        if (blur == null || blur.isRecycled()) {
            throw new OutOfMemoryError("Can't load bitmap. Path : " + blurUrl);
        }

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setShader(null);
        paint.setXfermode(null);
        paint.setAlpha(0xFF);
        // DST_IN keeps input pixels in proportion to mask alpha, with the mask stretched to the
        // input's size.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Rect src = new Rect(0, 0, mask.getWidth(), mask.getHeight());
        Rect dst = new Rect(0, 0, result.getWidth(), result.getHeight());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mask, src, dst, paint);

        Rect srcOrig = new Rect(0, 0, blur.getWidth(), blur.getHeight());
        Rect dstBack = new Rect(0, 0, result.getWidth(), result.getHeight());
        // DST_OVER puts the blur behind what remains, so it shows where the mask cleared the
        // input.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        canvas.drawBitmap(blur, srcOrig, dstBack, paint);

        // Both are recycled after each run, so their undo files must remain until removeFiles for
        // a later apply to reload them.
        blur.recycle();
        mask.recycle();
        return result;
    }

    @Override
    public int getProgressWeight() {
        return 5;
    }
}
