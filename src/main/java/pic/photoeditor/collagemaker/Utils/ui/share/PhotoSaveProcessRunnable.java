/*
 * Runs one attempt at producing the final saved image. It waits for the source file at url to
 * appear, decodes it within maxWidth/maxHeight, replays every PhotoHistory action in order,
 * optionally scales to the requested result size and writes it through
 * Utils.saveImageToGalleryUnsafe. Each stage is reported to PhotoProgressCounter, and the outcome
 * goes back to PhotoShareActivityBase through onSuccess, onFail or onCancelProcess. cancel() only
 * sets a flag that run checks between stages. Any throwable starts a new attempt through startSave
 * with attempt + 1, until the limit is reached.
 */
package pic.photoeditor.collagemaker.Utils.ui.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.File;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.UtilsRect;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.PhotoHistory;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAction;

public class PhotoSaveProcessRunnable implements Runnable {
    /**
     * Final output size; when both are positive the rendered bitmap is scaled to exactly this size
     * before saving.
     */
    private final int maxResultWidth;
    private final int maxResultHeight;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;
    private final PhotoHistory history;

    /**
     * Error codes passed to onFail: attempts exhausted, or the save returned no file.
     */
    public static final int ERROR_ATTEMPTS_END = 0;
    public static final int ERROR_NO_SPACE_ON_DEVICE = 1;
    /**
     * Volatile because cancel() is called from another thread than run().
     */
    private volatile boolean isCanceled;
    private final PhotoShareActivityBase shareActivity;
    private final int attempt;
    /**
     * Decode limits derived from the crop; -1 means they were not computed.
     */
    private int maxWidth = -1;
    private int maxHeight = -1;
    private final String url;
    private final String resultFileName;
    private final PhotoProgressCounter progressCounter;

    public PhotoSaveProcessRunnable(int attempt, String url, PhotoProgressCounter progressCounter
            , PhotoShareActivityBase shareActivity, PhotoHistory history, int maxWidth, int maxHeight, Bitmap.CompressFormat compressFormat, int quality, String resultFileName) {
        Bitmap bitmap = BitmapFactory.decodeFile(url);
        StringBuilder ident = new StringBuilder();
        ident.append(bitmap);
        this.attempt = attempt;
        this.url = url;
        this.shareActivity = shareActivity;
        this.progressCounter = progressCounter;
        this.history = history;
        this.maxResultWidth = maxWidth;
        this.maxResultHeight = maxHeight;
        this.compressFormat = compressFormat;
        this.quality = quality;
        this.resultFileName = resultFileName;
    // The limits are only derived when both requested sides are positive and a history exists;
    // otherwise they stay -1.
    if(maxWidth > 0 && maxHeight > 0 && history != null){
        RectF destRectf = countSizeFromResult(new Rect(0,0, maxWidth, maxHeight));
        if(destRectf != null){
            this.maxWidth = (int)destRectf.width();
            this.maxHeight = (int)destRectf.height();
        }

    }
    }

    public void cancel(){
        isCanceled = true;
    }

    @Override
    public void run() {
        try {
            if(isCanceled){
                shareActivity.onCancelProcess(this);
                return;
            }
            shareActivity.updateProgressAutoincrement();

            boolean fileExist = false;
            progressCounter.onStart(this.attempt);
            // wait until the source file appears on disk
            while(!fileExist){
                if(!TextUtils.isEmpty(url)){
                    File file = new File(url.replaceAll("file://", ""));
                    if(file.exists()){
                        fileExist = true;
                        break;
                    }else{
                        Thread.sleep(500L);
                        if(isCanceled){
                            shareActivity.onCancelProcess(this);
                            return;
                        }
                    }
                }
            }
            // Asks the activity to release memory and pauses 300 ms before the large decode.
            shareActivity.clearMem();
            Thread.sleep(300L);
            if(isCanceled){
                shareActivity.onCancelProcess(this);
                return;
            }
            Rect rect = PhotoImageDecoderUtils.getBitmapSize(url, shareActivity);

            progressCounter.onBitmapRectRead(rect);

            progressCounter.onBitmapLoadStart();
            Bitmap bmp = PhotoImageDecoderUtils.getBitmapParticle(attempt, url, shareActivity, maxWidth, maxHeight);
            // A missing or recycled bitmap is raised as OutOfMemoryError so the outer catch treats
            // it like a real memory failure and retries.
            if(bmp == null || bmp.isRecycled()){
                throw new OutOfMemoryError("Bitmap not loaded.");
            }

            progressCounter.onBitmapLoaded(bmp);
            if(isCanceled){
                bmp.recycle();
                shareActivity.onCancelProcess(this);
                return;
            }

            progressCounter.onRenderStart(this.history.getActions());
            // Each action receives the previous action's output; cancellation is checked before
            // every action, and the current bitmap is recycled when it stops.
            for (PhotoAction action : this.history.getActions()) {
                if(isCanceled){
                    bmp.recycle();
                    shareActivity.onCancelProcess(this);
                    return;
                }
                progressCounter.onRenderActionStart(action);
                bmp = action.apply(bmp);
                if(bmp == null || bmp.isRecycled()){
                    throw new OutOfMemoryError("No memory for processing bitmap.");
                }
                progressCounter.onRenderActionEnd(action, bmp);
            }

            progressCounter.onRenderEnd(bmp);

            if(isCanceled){
                bmp.recycle();
                shareActivity.onCancelProcess(this);
                return;
            }
            try {
                // A scaling failure is swallowed, so the save goes ahead with the unscaled bitmap.
                // The original is recycled only when a separate new bitmap was returned.
                if(maxResultWidth > 0 && maxResultHeight > 0){
                    Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, maxResultWidth, maxResultHeight, true);
                    if(bmp2 != null && !bmp2.isRecycled() && bmp2 != bmp){
                        bmp.recycle();
                    }
                    bmp = bmp2;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            progressCounter.onSaveStart(bmp);
            File file = Utils.saveImageToGalleryUnsafe(resultFileName, bmp, shareActivity, compressFormat, quality);

            // A null file is reported as lack of space and is not retried.
            if (file == null) {
                shareActivity.onFail(ERROR_NO_SPACE_ON_DEVICE, null);
                return;
            }

            String result = file.getAbsolutePath();
            StringBuilder ident2 = new StringBuilder();
            ident2.append(result);

            progressCounter.onSaveEnd(bmp, result);

            // Dimensions are captured before the bitmap is recycled, because onSuccess needs them
            // afterwards.
            Rect resultRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            bmp.recycle();
            // A cancel arriving here leaves the file already written but skips the success
            // callback.
            if(isCanceled){
                shareActivity.onCancelProcess(this);
                return;
            }
            shareActivity.onSuccess(result, resultRect);
        } catch (Throwable e) {
            if(this.progressCounter != null)
                progressCounter.onFail(e);

            if(isCanceled){
                shareActivity.onCancelProcess(this);
                return;
            }
            // Retries while attempt is below 100 with the same parameters and the next attempt
            // number; from 100 on it reports ERROR_ATTEMPTS_END with the throwable.
            if (attempt < 100) {
                shareActivity.startSave(attempt + 1, url, this.shareActivity, maxResultWidth, maxResultHeight, history, compressFormat, quality);
                e.printStackTrace();
            } else {
                shareActivity.onFail(ERROR_ATTEMPTS_END, e);
            }
        }

    }

    /**
     * Maps the result size back through the last crop. It takes the four crop points ([0] corner,
     * [1] along the width, [3] along the height), scales edge [0]→[1] by result width over that
     * edge's length and edge [0]→[3] likewise by height, and completes the parallelogram at [2].
     * For example, a 500-unit crop edge and a 1000-pixel result width give factor 2, so [1] moves
     * twice as far from [0]. A poly-to-poly matrix from crop points to these points is applied to
     * createStartRect10, and the mapped edge lengths are returned. It needs at least four crop
     * points.
     */
    private RectF countSizeFromResult(Rect resultRect) {
        if(this.history == null) return null;
        if(resultRect == null) return null;

        PointF []pointsStarts = this.history.getLastCropData();

        PointF []pointsStartsOriginal = UtilsRect.clonePoints(pointsStarts);
        PointF []pointsEndsOriginal = UtilsRect.clonePoints(pointsStarts);

        double startRectLength = UtilsRect.distance(pointsStartsOriginal[0], pointsStartsOriginal[1]);
        double endRectLength = resultRect.width();
        double endRectWidthResulPart = endRectLength/startRectLength;

        double hh = resultRect.height();
        double sh = UtilsRect.distance(pointsStartsOriginal[0], pointsStartsOriginal[3]);
        double endRecthHeightPart = hh/sh;
        // control point [1] position
        pointsEndsOriginal[1].x = (float)(pointsStartsOriginal[0].x + (pointsStartsOriginal[1].x - pointsStartsOriginal[0].x) * endRectWidthResulPart);
        pointsEndsOriginal[1].y = (float)(pointsStartsOriginal[0].y + (pointsStartsOriginal[1].y - pointsStartsOriginal[0].y) * endRectWidthResulPart);
        // control point [3] position
        pointsEndsOriginal[3].x = (float)(pointsStartsOriginal[0].x + (pointsStartsOriginal[3].x - pointsStartsOriginal[0].x) * endRecthHeightPart);
        pointsEndsOriginal[3].y = (float)(pointsStartsOriginal[0].y + (pointsStartsOriginal[3].y - pointsStartsOriginal[0].y) * endRecthHeightPart);

        // Point [2] is the sum of both scaled edge vectors, making the target quadrilateral a
        // parallelogram anchored at the unchanged point [0].
        pointsEndsOriginal[2].x = pointsEndsOriginal[0].x + ((pointsEndsOriginal[1].x - pointsEndsOriginal[0].x) + (pointsEndsOriginal[3].x - pointsEndsOriginal[0].x));
        pointsEndsOriginal[2].y = pointsEndsOriginal[0].y + ((pointsEndsOriginal[1].y - pointsEndsOriginal[0].y) + (pointsEndsOriginal[3].y - pointsEndsOriginal[0].y));

        android.graphics.Matrix mx = UtilsRect.getMatrixPolyToPoly(pointsStartsOriginal, pointsEndsOriginal);
        pointsStartsOriginal = UtilsRect.createStartRect10();
        pointsEndsOriginal = UtilsRect.applayMatrixToPoints(pointsStartsOriginal, mx);
        // Width and height come from edge lengths, not axis extents, so a rotated shape still
        // yields its side lengths.
        float w = (float)UtilsRect.distance(pointsEndsOriginal[0], pointsEndsOriginal[1]);
        float h = (float)UtilsRect.distance(pointsEndsOriginal[0], pointsEndsOriginal[3]);
        RectF units = new RectF(0,0, w, h);
        return units;
    }

}
