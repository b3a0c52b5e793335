/*
 * Edit that applies a single Filter at a given strength. applyWithOOM filters a mutable ARGB_8888
 * copy through PhotoFilterApplyer and, for a strength below full, draws the unfiltered input back
 * over the result with partial opacity. The context is transient and must be restored with
 * setContext before apply after deserialization.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Filter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_applyer.PhotoCountFilterWeight;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_applyer.PhotoFilterApplyer;

public class PhotoFilterAction extends PhotoBaseAction {

    private float alpha;
    private Filter filter;
    private transient Context context;

    public Filter getFilter() {
        return filter;
    }

    public PhotoFilterAction(Filter filter, float alpha, Context context) {
        this.filter = filter;
        this.alpha = alpha;
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap applyWithOOM(Bitmap bitmap) throws OutOfMemoryError {
        Bitmap processedBitmap = null;
        // The filter works on its own copy so that the untouched input is still available for the
        // blend step.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (result == null || result.isRecycled()) {
            throw new OutOfMemoryError("Can't copy bitmap.");
        }

        // apply the filter to a copy
        PhotoFilterApplyer p = new PhotoFilterApplyer();
        processedBitmap = p.applayFilter(filter, result, context, true);
        // If the applier returned a new bitmap, the working copy is recycled here; if it filtered
        // in place, the copy is the result and is kept.
        recycleIfNew(result, processedBitmap);

        if (processedBitmap == null || processedBitmap.isRecycled()) {
            throw new OutOfMemoryError("Can't copy bitmap.");
        }

        // blend the original back in when alpha is not 1
        if (alpha != 1.0f) {
            Paint paint = new Paint();
            // The original is drawn with opacity 1 minus alpha. Example: alpha 0.25 gives paint
            // alpha (int)(255*0.75) = 191, so the original covers about 75% and the filter shows
            // through about 25%.
            paint.setAlpha((int) (255.0 * (1.0 - alpha)));
            new Canvas(processedBitmap).drawBitmap(bitmap, 0, 0, paint);
            recycleIfNew(bitmap, processedBitmap);

        }
        return processedBitmap;
    }

    @Override
    public int getProgressWeight() {
        // Progress weight depends on the filter, as computed by PhotoCountFilterWeight.
        return PhotoCountFilterWeight.getFilterWeight(filter);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + filter.toString();
    }
}
