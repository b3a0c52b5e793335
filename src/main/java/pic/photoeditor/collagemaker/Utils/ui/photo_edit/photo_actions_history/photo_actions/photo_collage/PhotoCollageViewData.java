/*
 * Holds one collage cell for PhotoCollageActionData: the image URI, the cell rectangle, the
 * placement rectangle of the image inside the cell, and a changed flag.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_collage;

import android.graphics.RectF;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_collage.PhotoViewRect;

public class PhotoCollageViewData {
    /**
     * When true, PhotoCollageActionData.setMainUri keeps this cell's URI instead of replacing it
     * with the saved main image.
     */
    private boolean isChanged = false;
    private String uri;
    private PhotoViewRect viewRect;
    /**
     * Holds fractions of the cell's width and height, which createCollage scales to pixels at draw
     * time.
     */
    private RectF drawRect01;

    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    public void removeFiles(){
        Utils.removeFileFromUndo(uri);
    }

    public void setViewRect(PhotoViewRect viewRect) {
        this.viewRect = viewRect;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setDrawRect01(RectF drawRect01) {
        this.drawRect01 = drawRect01;
    }

    public PhotoViewRect getViewRect() {
        return viewRect;
    }

    public String getUri() {
        return uri;
    }

    public RectF getDrawRect01() {
        return drawRect01;
    }
}
