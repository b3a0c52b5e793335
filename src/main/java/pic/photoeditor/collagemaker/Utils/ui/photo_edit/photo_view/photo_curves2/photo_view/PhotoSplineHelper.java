/*
 * Builds a PhotoCubicSplineFast from a list of control points and evaluates it at a given x.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves2.photo_view;

import java.util.List;

public class PhotoSplineHelper {

    private PhotoCubicSplineFast spline;

    /**
     * Copies posX and posY into parallel arrays in list order and replaces any previous spline.
     */
    public void updatePoints(List<PhotoCurvePoint> points) {

        double[] x = new double[points.size()];
        double[] y = new double[points.size()];
        for (int i = 0; i < points.size(); i++) {
            PhotoCurvePoint point = points.get(i);
            x[i] = point.posX;
            y[i] = point.posY;
        }

        this.spline = new PhotoCubicSplineFast(x, y);
    }



    /**
     * Returns 0 until updatePoints has been called.
     */
    public float interpolate(float targetX) {
        if (spline == null) {
            return 0;
        }

        double y = spline.interpolate(targetX);
        return (float) y;
    }


}
