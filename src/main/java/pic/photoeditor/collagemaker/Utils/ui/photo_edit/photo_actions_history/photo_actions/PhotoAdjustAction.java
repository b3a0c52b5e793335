/*
 * Applies a Filter model to a copy of the input bitmap and can limit the effect to a masked area.
 * setMask saves the mask to an undo file, so applyWithOOM can reload it from maskUrl whenever the
 * transient bitmap is missing or recycled. With a mask, DST_IN keeps filtered pixels in proportion
 * to mask alpha and DST_OVER then fills the cleared area with the unfiltered original. removeFiles
 * also deletes the mask file.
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

import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Filter;
import pic.photoeditor.collagemaker.Utils.photo_utils.BitmapUtils;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_applyer.PhotoCountFilterWeight;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_applyer.PhotoFilterApplyer;

public class PhotoAdjustAction extends PhotoBaseAction {
    private Filter filter;

    public Filter getFilter() {
        return filter;
    }

    /**
     * Transient, so it is absent after the action is restored from serialized state; setContext
     * must be called before setMask or apply, both of which use it.
     */
    private transient Context context;
    private transient Bitmap mask;
    private String maskUrl;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The string and intensity are wrapped by createFilter into a one-effect Filter.
     */
    public PhotoAdjustAction(String filter, double intensity, Context context) {
        this.filter = createFilter(filter, intensity);
        this.context = context;
    }

    public PhotoAdjustAction(Filter filter, Context context) {
        this.filter = filter;
        this.context = context;
    }

    /**
     * Needs the context already set, since the undo file is written with it; a null or recycled
     * mask is ignored and any earlier maskUrl stays.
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
    public void removeFiles() {
        super.removeFiles();
        Utils.removeFileFromUndo(maskUrl);
    }

    @Override
    protected Bitmap applyWithOOM(Bitmap originalBitmap) throws OutOfMemoryError {
        // The filter works on a mutable ARGB_8888 copy because originalBitmap is still needed
        // unchanged as the background drawn with DST_OVER below.
        Bitmap originalCopy = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (originalCopy == null || originalCopy.isRecycled()) {
            throw new OutOfMemoryError("Bitmap copy not created.");
        }
        Bitmap result = new PhotoFilterApplyer().applayFilter(filter, originalCopy, context, false);
        recycleIfNew(originalCopy, result);
        boolean hasMask = !TextUtils.isEmpty(maskUrl);
        if (hasMask) {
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
            // DST_IN scales the filtered result by the mask's alpha; dst stretches the mask to the
            // result's size whatever its own size is.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            Rect src = new Rect(0, 0, mask.getWidth(), mask.getHeight());
            Rect dst = new Rect(0, 0, result.getWidth(), result.getHeight());
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(mask, src, dst, paint);

            Rect srcOrig = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
            Rect dstBack = new Rect(0, 0, result.getWidth(), result.getHeight());
            // DST_OVER draws the original behind what remains, so where the mask is transparent
            // the untouched original shows.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawBitmap(originalBitmap, srcOrig, dstBack, paint);
            // Recycled after each run, so the next apply reloads it from maskUrl, which therefore
            // must stay on disk until removeFiles.
            mask.recycle();
        }
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + filter.getName();
    }

    /**
     * Builds one Effect whose type is the filter name and whose value is the intensity, inside a
     * Filter of the same name.
     */
    private static Filter createFilter(String name, double intensity) {
        Effect e = new Effect();
        e.setType(name);
        e.setValue(intensity);
        Filter f = new Filter();
        f.setName(name);
        f.getEffects().add(e);
        return f;
    }

    @Override
    public int getProgressWeight() {
        return PhotoCountFilterWeight.getFilterWeight(filter);
    }
}
