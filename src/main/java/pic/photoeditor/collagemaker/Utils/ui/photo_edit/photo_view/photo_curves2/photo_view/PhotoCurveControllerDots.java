/*
 * Lets the user drag, insert and drop curve control points freely, replacing the parent's
 * band-based touch handling. A press grabs the nearest control point within 0.06, or else inserts
 * a new point on the sampled curve. A move sets the point to the clamped finger position, and a
 * point dragged onto or past a neighbour's x is removed. The class keeps its own model and
 * currentPoint, and the super constructor's setModel call runs this override, so only this class's
 * model is set.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves2.photo_view;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.List;

public class PhotoCurveControllerDots extends PhotoCurveController {
    /**
     * Assigned during the super constructor through the overridden setModel. It has no
     * initializer, so the value survives this class's field initialization.
     */
    private PhotoCurveModel model;

    private PhotoCurvePoint currentPoint;

    public PhotoCurveControllerDots(PhotoCurveModel model) {
        super(model);
    }

    @Override
    public boolean onTouch(float x, float y, int eventType) {
        if (eventType == MotionEvent.ACTION_DOWN) {
            currentPoint = getPointAtCoordinate(x, y);
            if (currentPoint == null) {

                // if the pointer does not target an existing point, check for interpolated points

                PointF interpolatedPoint = getPointAtCoordinateCurve(x, y);
                // Neither a control point nor a curve sample is in reach, so the press is not
                // consumed and nothing is selected.
                if (interpolatedPoint == null) {
                    return false;
                }

                // The new point takes the sample's coordinates, so its x is a multiple of 1/255.
                // On the identity curve, a touch at (0.42, 0.38) is nearest the sample (0.4, 0.4),
                // about 0.028 away, so a point is added there.
                currentPoint = new PhotoCurvePoint(interpolatedPoint.x, interpolatedPoint.y, true);
                model.addCurvePoint(currentPoint);

            }

            // Resamples right away so that an inserted point shows in the curve before any move.
            currentPoint.isSelected = true;

            // Interpolate
            updateCurveSpline();
        }

        if (eventType == MotionEvent.ACTION_MOVE) {
            if (currentPoint == null) {
                return false;
            }

            // Position follows the finger directly, clamped to the unit square, instead of the
            // parent's scaled y offset.
            currentPoint.posX = x;
            currentPoint.posY = y;
            currentPoint.posX = Math.max(0, currentPoint.posX);
            currentPoint.posX = Math.min(1, currentPoint.posX);
            currentPoint.posY = Math.max(0, currentPoint.posY);
            currentPoint.posY = Math.min(1, currentPoint.posY);

            // Runs before resampling so the spline only receives points that are still in x order
            // after this drag.
            removePointOverlap();

            // Interpolate
            updateCurveSpline();
        }

        // reset
        if (eventType == MotionEvent.ACTION_CANCEL || eventType == MotionEvent.ACTION_OUTSIDE || eventType == MotionEvent.ACTION_UP) {
            model.clearSelection();
            // With the reference dropped, a following ACTION_MOVE without a new press returns
            // false.
            currentPoint = null;
        }

        return true;
    }

    @Override
    public void setModel(PhotoCurveModel model) {
        this.model = model;

        updateCurveSpline();
    }

    private PhotoCurvePoint getPointAtCoordinate(float x, float y) {
        if (model == null) return null;
        if (model.getPoints() == null) return null;
        if (model.getPoints().size() == 0) return null;

        // Starts at 1, so only points nearer than 1 count. The strict comparison keeps the earlier
        // of two equally near points in list order.
        double closestDistance = 1;
        PhotoCurvePoint closestPoint = null;

        for (PhotoCurvePoint p : model.getPoints()) {
            double distance = Math.sqrt((p.posX - x) * (p.posX - x) + (p.posY - y) * (p.posY - y));

            if (distance < closestDistance) {
                closestDistance = distance;
                closestPoint = p;
            }
        }

        // The hit radius is 0.06 in unit coordinates, about 15 of the 255 sample steps.
        if (closestDistance < 0.06) {
            return closestPoint;
        }

        return null;
    }

    private PointF getPointAtCoordinateCurve(float x, float y) {
        if (model == null) return null;
        if (model.getCurveLinePoints() == null) return null;
        if (model.getCurveLinePoints().size() == 0) return null;

        double closestDistance = 1;
        PointF closestPoint = null;

        // Tests against the sampled curve and returns the model's own PointF object, not a copy.
        for (PointF p : model.getCurveLinePoints()) {
            double distance = Math.sqrt((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y));

            if (distance < closestDistance) {
                closestDistance = distance;
                closestPoint = p;
            }
        }

        if (closestDistance < 0.06) {
            return closestPoint;
        }

        return null;
    }

    private void removePoint(PhotoCurvePoint point) {
        if (model == null) {
            return;
        }
        if (model.getPoints() == null) {
            return;
        }
        if (model.getPoints().size() <= 0) {
            return;
        }

        if (! model.getPoints().contains(point)) {
            return;
        }

        if (point == null) {
            return;
        }

        List<PhotoCurvePoint> points = model.getPoints();

        // Keeps at least two points. When one of the last two is removed, a corner replacement is
        // added first: (0,0) if the removed point was first, (1,1) otherwise. sort then restores x
        // order.
        if (points.size() == 2) {
            int indexOfToRemovePoint = points.indexOf(point);

            PhotoCurvePoint newMinPoint = new PhotoCurvePoint(1, 1, false);

            if (indexOfToRemovePoint == 0) {
                newMinPoint.posX = 0;
                newMinPoint.posY = 0;
            }

            points.add(newMinPoint);
        }

        points.remove(point);
        model.sort();
    }

    private void removePointOverlap() {
        if (model == null) {
            return;
        }

        if (model.getPoints() == null) {
            return;
        }

        if (model.getPoints().size() <= 1) {
            return;
        }

        if (currentPoint == null) {
            return;
        }

        if (! model.getPoints().contains(currentPoint)) {
            return;
        }

        List<PhotoCurvePoint> points = model.getPoints();

        int i = points.indexOf(currentPoint);

        if (i == -1) {
            return;
        }

        PhotoCurvePoint nextPoint = null;
        PhotoCurvePoint prevPoint = null;

        if (i + 1 >= 0 && i + 1 < points.size()) {
            nextPoint = points.get(i + 1);
        }

        if (i - 1 >= 0 && i - 1 < points.size()) {
            prevPoint = points.get(i - 1);
        }

        // With points at x 0, 0.5 and 1, dragging the middle point to x 1 or to x 0 removes it. If
        // both checks fire, the second removePoint call returns early because the point is already
        // gone.
        if (nextPoint != null) {
            if (currentPoint.posX >= nextPoint.posX) {
                // After removal, currentPoint still refers to the detached point, so further moves
                // in the same gesture no longer shape the curve.
                removePoint(currentPoint);
            }
        }

        if (prevPoint != null) {
            if (currentPoint.posX <= prevPoint.posX) {
                removePoint(currentPoint);
            }
        }
    }

    private void updateCurveSpline() {
        // Refills the curve line list that a later press uses for its hit test against the curve.
        updateCurveSpline(255, model.getCurveLinePoints());
        model.setCurveLinePoints255(model.getCurveLinePoints());
    }

    private void updateCurveSpline(float pixelsPerSide, List<PointF> curveLinePoints) {
        if (spline == null) return;
        if (model == null) return;
        if (model.getPoints() == null) return;
        if (model.getPoints().size() < 2) return;
        if (curveLinePoints == null) return;
        if (!(pixelsPerSide > 0)) return;

        PhotoCurvePoint leftbound = (PhotoCurvePoint) model.getPoints().get(0);
        PhotoCurvePoint rightbound = (PhotoCurvePoint) model.getPoints().get(model.getPoints().size() - 1);

        spline.updatePoints(model.getPoints());

        curveLinePoints.clear();

        for (int x = 0; x <= pixelsPerSide; x++) {
            float xPercent = (x * 1.0f) / pixelsPerSide;
            float yPercent;

            // Dragging an end point inward leaves the curve flat from the edge of the square to
            // that point.
            if (xPercent <= leftbound.posX) {
                yPercent = leftbound.posY;
            } else if (xPercent >= rightbound.posX) {
                yPercent = rightbound.posY;
            } else {
                yPercent = spline.interpolate(xPercent);
            }

            curveLinePoints.add(new PointF(xPercent, Math.max(0, Math.min(1, yPercent))));
        }
    }
}
