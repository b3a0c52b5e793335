/*
 * Blurs the whole input with PhotoBlur and keeps the blur only where the mask is transparent.
 * DST_OUT erases blurred pixels in proportion to mask alpha, then DST_OVER fills those holes with
 * the unblurred original. A mask URL is required; apply throws IllegalArgumentException without
 * one. Both the input bitmap and the mask are recycled after each run, and the mask is reloaded
 * from maskUrl next time.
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
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBlur;

public class PhotoAdjustBlurAction extends PhotoBaseAction {
    /**
     * Used when the no-arg constructor is used; passed as the percent argument to
     * PhotoBlur.blurUnSafePercent.
     */
    private double blurRadius = 0.017500000074505806;

    private transient Context context;
    private transient Bitmap mask;
    private String maskUrl;

    public PhotoAdjustBlurAction() {
    }

    public PhotoAdjustBlurAction(double percent, Context context) {
        this.blurRadius = percent;
        this.context = context;
    }

    @Override
    public void removeFiles() {
        super.removeFiles();
        Utils.removeFileFromUndo(maskUrl);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Needs the context set first, since the undo file is written with it; a null or recycled mask
     * is ignored.
     */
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
        Bitmap result = PhotoBlur.blurUnSafePercent(originalBitmap, blurRadius);
        if (mask == null || mask.isRecycled()) {
            // The scheme is stripped so loadImageMaxSize receives a plain file path.
            maskUrl = maskUrl.replaceAll("file://", "");
            mask = BitmapUtils.loadImageMaxSize(maskUrl);
        }
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setShader(null);
        paint.setXfermode(null);
        paint.setAlpha(0xFF);
        // DST_OUT removes blurred pixels where the mask is opaque, leaving blur only in the
        // transparent parts.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        Rect src = new Rect(0, 0, mask.getWidth(), mask.getHeight());
        Rect dst = new Rect(0, 0, result.getWidth(), result.getHeight());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mask, src, dst, paint);

        Rect srcOrig = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        Rect dstBack = new Rect(0, 0, result.getWidth(), result.getHeight());
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        canvas.drawBitmap(originalBitmap, srcOrig, dstBack, paint);

        // Unlike PhotoAdjustAction, the input is recycled here, so the caller must not use it
        // after this returns; PhotoHistory.apply only passes on the returned bitmap.
        originalBitmap.recycle();
        mask.recycle();
        return result;
    }

    @Override
    public int getProgressWeight() {
        return 5;
    }
}
