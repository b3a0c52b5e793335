package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves2.photo_view;

import android.graphics.PointF;

/**
 * Control point in 0..1 model coordinates. The drawer reads isSelected to pick the point size.
 */
public class PhotoCurvePoint {

    public float pointX;

    public float pointY;

    /**
     * A boolean to check if a point is selected or not.
     */
    boolean isSelected;

    public PhotoCurvePoint(float pointX, float pointY, boolean isSelected) {
        this.pointX = pointX;
        this.pointY = pointY;
        this.isSelected = isSelected;
    }

    /**
     * Euclidean distance in model units, so 0.1 is a tenth of the grid on either axis.
     */
    public double distanceTo(float x, float y) {
        return Math.sqrt((pointX - x) * (pointX - x) + (pointY - y) * (pointY - y));
    }

    public PointF getPoint() {
        return new PointF(pointX, pointY);
    }
}
