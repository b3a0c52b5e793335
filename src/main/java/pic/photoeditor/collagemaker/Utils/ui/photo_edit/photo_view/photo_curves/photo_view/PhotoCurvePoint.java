/*
 * Represents one curve control point in unit coordinates, with a selection flag that other classes
 * in the package set and clear directly.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves.photo_view;

import android.graphics.PointF;

public class PhotoCurvePoint {

    public float posX;
    public float posY;
    boolean isSelected;

    public PhotoCurvePoint(float posX, float posY, boolean isSelected) {
        this.posX = posX;
        this.posY = posY;
        this.isSelected = isSelected;
    }

    public double distanceTo(float otherX, float otherY) {
        return Math.sqrt((posX - otherX) * (posX - otherX) + (posY - otherY) * (posY - otherY));
    }

    /**
     * Returns a new PointF on every call, so changing it leaves this point untouched.
     */
    public PointF getPoint() {
        return new PointF(posX, posY);
    }
}
