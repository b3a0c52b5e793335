/*
 * Turns control points into an interpolating function. updatePoints copies each point's x and y
 * into parallel arrays and builds a fresh PhotoCubicSplineFast from them, and interpolate then
 * queries that object.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves.photo_view;

import java.util.List;

public class PhotoSplineHelper {
    private PhotoCubicSplineFast spline;

    public void updatePoints(List<PhotoCurvePoint> points) {
        double[] xPoints = new double[points.size()];
        double[] yPoints = new double[points.size()];

        for (int i = 0; i < points.size(); i++) {
            PhotoCurvePoint p = points.get(i);
            xPoints[i] =  p.posX;
            yPoints[i] =  p.posY;
        }
        spline = new PhotoCubicSplineFast(xPoints, yPoints);
    }

    public float interpolate(float x) {
        // Until updatePoints has run there is no spline, so every x maps to 0.
        if (spline == null) return 0;
        return  (float)spline.interpolate(x);
    }
}
