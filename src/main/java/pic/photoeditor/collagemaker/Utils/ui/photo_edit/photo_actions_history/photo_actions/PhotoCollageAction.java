/*
 * Edit that replaces the image with a collage built by PhotoCollageActionData from the current
 * bitmap. Both setCollageActionData and setContext must be called before apply; the context is
 * transient, so it is left out of serialization and must be set again after a restore.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.io.IOException;

import pic.photoeditor.collagemaker.Utils.photo_utils.UtilsRect;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_collage.PhotoCollageActionData;

public class PhotoCollageAction extends PhotoBaseAction{

    private PhotoCollageActionData collageActionData;
    private transient Context context;

    /**
     * The incoming points are ignored: after a collage, the transform restarts from a fresh
     * createStartRect10 quad.
     */
    @Override
    public PointF[] applyTransform(PointF[] points) {
        PointF[] result = UtilsRect.createStartRect10();
        return result;
    }

    public void setCollageActionData(PhotoCollageActionData collageActionData) {
        this.collageActionData = collageActionData;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Removes the collage data's own files as well as the base action's undo files.
     */
    @Override
    public void removeFiles() {
        super.removeFiles();
        if(collageActionData != null) {
            collageActionData.removeFiles();
        }
    }

    @Override
    protected Bitmap applyWithOOM(Bitmap bitmap) throws OutOfMemoryError, IOException {

        return collageActionData.createCollage(bitmap, context);
    }

    /**
     * Weighted 3 in progress, against the base default of 1.
     */
    @Override
    public int getProgressWeight() {
        return 3;
    }
}
