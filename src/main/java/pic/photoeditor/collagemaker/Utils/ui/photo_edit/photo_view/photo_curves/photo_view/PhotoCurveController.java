/*
 * Turns normalized touch input into edits of a tone-curve model and keeps the model's sampled
 * curve line in step with its control points. Coordinates arrive in the 0..1 range with Y pointing
 * up. A press grabs the nearest control point or inserts a new one on the curve line, a drag moves
 * it, and a release clears the selection. After each change the control points go to the spline
 * helper, and 256 clamped samples are written back into the model.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves.photo_view;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.List;

public class PhotoCurveController {
    private PhotoCurveModel model;
    /**
     * Point grabbed on ACTION_DOWN and moved by ACTION_MOVE. It is null between gestures and when
     * the press hit nothing.
     */
    private PhotoCurvePoint currentPoint;
    private PhotoSplineHelper spline = new PhotoSplineHelper();

    public PhotoCurveController(PhotoCurveModel model) {
        setModel(model);
    }

    /**
     * Returns false only in two cases: a press hits neither a control point nor the curve line, or
     * a move arrives with no grabbed point. The view passes false on, and in Android a false
     * result for ACTION_DOWN stops the rest of that gesture from being delivered. All other
     * actions, including ignored ones, return true.
     */
    public boolean onTouch(float x, float y, int eventAction) {
        if (eventAction == MotionEvent.ACTION_DOWN) {
            currentPoint = getPointAtCoordinate(x, y);
            if (currentPoint == null) {
                PointF curvePoint = getPointAtCoordinateCurve(x, y);
                if (curvePoint == null) {
                    return false;   // neither a point nor the curve line was touched
                }

                // The new control point takes the coordinates of the nearest sampled curve
                // position, not the raw touch, so it starts on the drawn line.
                currentPoint = new PhotoCurvePoint(curvePoint.x, curvePoint.y, true);
                model.addCurvePoint(currentPoint);
            }
            currentPoint.isSelected = true;
            updateCurveSpline();
        }
        if (eventAction == MotionEvent.ACTION_MOVE) {
            if (currentPoint == null) {
                return false;   // no point was touched before, nothing to move
            }
            currentPoint.posX = x;
            currentPoint.posY = y;
            // Runs before resampling, so a point dragged onto or past a neighbour's X is removed
            // before the spline is rebuilt.
            removePointOverlap();
            updateCurveSpline();

        }
        if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_OUTSIDE || eventAction == MotionEvent.ACTION_CANCEL) {
            model.clearSelection();
            currentPoint = null;
        }
        return true;
    }

    public void setModel(PhotoCurveModel model) {
        this.model = model;
        updateCurveSpline();
    }

    /**
     * Finds the control point nearest to (x, y) by Euclidean distance in normalized units and
     * accepts it only if that distance is under 0.06. For example, a touch at (0.5, 0.5) and a
     * point at (0.53, 0.54) are 0.05 apart, so the point is grabbed; a point at (0.56, 0.5) is
     * 0.06 away, so null is returned.
     */
    private PhotoCurvePoint getPointAtCoordinate(float x, float y) {
        if (model == null) {
            return null;
        }
        if (model.getPoints() == null) {
            return null;
        }
        if (model.getPoints().size() == 0) {
            return null;
        }
        double selectedLength = 1.0;
        PhotoCurvePoint selectedPoint = null;
        for (PhotoCurvePoint point : model.getPoints()) {
            // checking for selection, just bounding with radius
            double curLength = Math.sqrt((point.posX - x) * (point.posX - x) + (point.posY - y) * (point.posY - y));
            if (curLength < selectedLength) {
                selectedPoint = point;
                selectedLength = curLength;
            }
        }
        if (selectedLength >= 0.06) {
            return null;
        }
        return selectedPoint;
    }

    /**
     * Same nearest-within-0.06 search as getPointAtCoordinate, but over the sampled curve-line
     * positions, returning that sample's PointF.
     */
    private PointF getPointAtCoordinateCurve(float x, float y) {
        if (model == null) {
            return null;
        }
        if (model.getCurveLinePoints() == null) {
            return null;
        }
        if (model.getCurveLinePoints().size() == 0) {
            return null;
        }
        double selectedLength = 1.0;
        PointF selectedPoint = null;
        for (PointF point : model.getCurveLinePoints()) {
            // checking for selection, just bounding with radius
            double curLength = Math.sqrt((point.x - x) * (point.x - x) + (point.y - y) * (point.y - y));
            if (curLength < selectedLength) {
                selectedPoint = point;
                selectedLength = curLength;
            }
        }
        if (selectedLength >= 0.06) {
            return null;
        }
        return selectedPoint;
    }

    /**
     * Removes a control point but keeps at least two in the list. When exactly two remain, a
     * replacement is added first: at (0, 0) if the first point is being removed, otherwise at (1,
     * 1). The list is then passed to the model's sort.
     */
    private void removePoint(PhotoCurvePoint point) {
        if (model != null)
            if (model.getPoints() != null)
                if (model.getPoints().size() > 0)
                    if (model.getPoints().contains(point))
                        if (point != null) {
                            List<PhotoCurvePoint> points = model.getPoints();
                            if (points.size() == 2) {
                                int index = points.indexOf(point);
                                PhotoCurvePoint tempPoint = new PhotoCurvePoint(1, 1, false);
                                if (index == 0) {
                                    tempPoint.posX = 0;
                                    tempPoint.posY = 0;
                                }
                                points.add(tempPoint);
                            }
                            points.remove(point);
                            model.sort();
                        }
    }

    /**
     * Deletes the grabbed point when its X reaches or passes a list neighbour's X. For example,
     * with points at X 0, 0.5 and 1, dragging the middle one to X 1.0 meets the next point's X and
     * removes it from the model.
     */
    private void removePointOverlap() {
        if (model != null)
            if (model.getPoints() != null)
                if (model.getPoints().size() > 1)
                    if (currentPoint != null)
                        if (model.getPoints().contains(currentPoint)) {
                            List<PhotoCurvePoint> points = model.getPoints();
                            int index = points.indexOf(currentPoint);
                            if (index != -1) {
                                PhotoCurvePoint nextPoint = null;
                                PhotoCurvePoint prevPoint = null;

                                int nextIndex = index + 1;
                                int prevIndex = index - 1;
                                if (nextIndex >= 0 && nextIndex < points.size()) {
                                    nextPoint = points.get(nextIndex);
                                }
                                if (prevIndex >= 0 && prevIndex < points.size()) {
                                    prevPoint = points.get(prevIndex);
                                }
                                if (nextPoint != null) {
                                    if (currentPoint.posX >= nextPoint.posX) {
                                        removePoint(currentPoint);
                                    }
                                }
                                if (prevPoint != null) {
                                    if (currentPoint.posX <= prevPoint.posX) {
                                        removePoint(currentPoint);
                                    }
                                }
                            }

                        }
    }

    /**
     * Rebuilds the curve line in place at 255 steps, then hands that same list to the model as its
     * 255-scale curve line.
     */
    private void updateCurveSpline() {
        updateCurveSpline(255, model.getCurveLinePoints());
        model.setCurveLinePoints255(model.getCurveLinePoints());
    }

    /**
     * Leaves the list untouched unless there are at least two control points, a non-null list and
     * a positive width. Otherwise it clears the list and writes width + 1 samples at t = index /
     * width. Up to the first point's X the curve holds that point's Y, and from the last point's X
     * on it holds the last Y. Between them the spline supplies the value, and every Y is clamped
     * to 0..1. With width 255, index 51 gives t = 0.2.
     */
    private void updateCurveSpline(float width, List<PointF> curveLinePoints) {
        if (spline != null)
            if (model != null)
                if (model.getPoints() != null)
                    if (model.getPoints().size() >= 2)
                        if (curveLinePoints != null)
                            if (width > 0) {
                                List<PhotoCurvePoint> points = model.getPoints();
                                PhotoCurvePoint firstPoint = points.get(0);
                                PhotoCurvePoint lastPoint = model.getPoints().get(model.getPoints().size() - 1);
                                spline.updatePoints(model.getPoints());
                                curveLinePoints.clear();
                                for (int index = 0; index <= width; index++) {
                                    float t = index * 1f / width;
                                    float value;
                                    if (t <= firstPoint.posX) {
                                        value = firstPoint.posY;
                                    } else if (t >= lastPoint.posX) {
                                        value = lastPoint.posY;
                                    } else {
                                        value = spline.interpolate(t);
                                    }
                                    curveLinePoints.add(new PointF(t, Math.max(0, Math.min(1, value))));
                                }
                            }
    }


}
