/*
 * Represents a control point in 0..1 curve space, with a selection flag that the drawer and the
 * model read within this package.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves2.photo_view;

import android.graphics.PointF;

public class PhotoCurvePoint {

    public float posX;

    public float posY;

    /**
     * A boolean to check if a point is selected or not.
     */
    boolean isSelected;

    public PhotoCurvePoint(float posX, float posY, boolean isSelected) {
        this.posX = posX;
        this.posY = posY;
        this.isSelected = isSelected;
    }

    /**
     * Euclidean distance measured in curve units, not pixels.
     */
    public double distanceTo(float x, float y) {
        return Math.sqrt((posX - x) * (posX - x) + (posY - y) * (posY - y));
    }

    /**
     * Returns a new PointF on each call.
     */
    public PointF getPoint() {
        return new PointF(posX, posY);
    }
}
