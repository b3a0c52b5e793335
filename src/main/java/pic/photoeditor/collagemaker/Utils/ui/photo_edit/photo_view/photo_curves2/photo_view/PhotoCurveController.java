/*
 * Turns touch events on a unit-square curve editor into edits of a PhotoCurveModel and resamples
 * the curve after each edit. ACTION_DOWN picks one of five control points by which fifth of the
 * width x falls in. ACTION_MOVE shifts that point's y by a quarter of the vertical finger travel,
 * and release events clear the selection. Each resample rebuilds the spline from the model's
 * points and refills the model's curve line list with clamped samples.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves2.photo_view;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.List;

public class PhotoCurveController {
    protected PhotoSplineHelper spline = new PhotoSplineHelper();

    private PhotoCurveModel model;
    private PhotoCurvePoint currentPoint;

    private PointF lastPressed = null;

    public PhotoCurveController(PhotoCurveModel model) {
        setModel(model);
    }

    public boolean onTouch(float x, float y, int eventType) {
        if (eventType == MotionEvent.ACTION_DOWN) {
            lastPressed = new PointF(x, y);

            // Maps x to a band, so x 0.45 gives index 2, while x above 1 or below 0 keeps index 0.
            // The model needs at least five points for the index to be valid.
            int defIndex = 0;
            if(x<0.20f){
                defIndex = 0;
            } else if(x<0.40f){
                defIndex = 1;
            } else if(x<0.60f){
                defIndex = 2;
            } else if(x<0.80f){
                defIndex = 3;
            } else if(x<=1.0f){
                defIndex = 4;
            }

            currentPoint = (PhotoCurvePoint) model.getPoints().get(defIndex);
            currentPoint.isSelected = true;
        }

        if (eventType == MotionEvent.ACTION_MOVE) {
            // lastPressed is refreshed after every event, so the delta covers one move step: going
            // from y 0.5 to 0.3 gives a delta of 0.2, and posY drops by 0.05. This needs an
            // earlier ACTION_DOWN to have set lastPressed and currentPoint.
            float currentDelta = lastPressed.y - y;

            currentPoint.posY -=  currentDelta / 4.0f;
            currentPoint.posY = Math.min( currentPoint.posY, 1.0f);
            currentPoint.posY = Math.max( currentPoint.posY, 0.0f);

            // Interpolate
            updateCurveSpline();
        }

        lastPressed = new PointF(x, y);

        // reset
        if (eventType == MotionEvent.ACTION_CANCEL || eventType == MotionEvent.ACTION_OUTSIDE || eventType == MotionEvent.ACTION_UP) {
            model.clearSelection();
        }

        return true;
    }

    public void setModel(PhotoCurveModel model) {
        this.model = model;

        updateCurveSpline();
    }

    private void updateCurveSpline() {
        // Resamples at 255 steps into the model's curve line list, then passes that same list
        // object to setCurveLinePoints255.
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

        // Treats index 0 and the last index as the outer bounds, which relies on the points being
        // in ascending x order.
        PhotoCurvePoint leftbound = (PhotoCurvePoint) model.getPoints().get(0);
        PhotoCurvePoint rightbound = (PhotoCurvePoint) model.getPoints().get(model.getPoints().size() - 1);

        spline.updatePoints(model.getPoints());

        curveLinePoints.clear();

        // Produces 256 samples at x = k/255 for k from 0 to 255; for example, k 51 gives x 0.2.
        for (int x = 0; x <= pixelsPerSide; x++) {
            float xPercent = (x * 1.0f) / pixelsPerSide;
            float yPercent;

            // Beyond the first and last control points the curve is held flat at their y instead
            // of extending the spline.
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
