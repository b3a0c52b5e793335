package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_controller;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Applies gestures to matrix, one kind per touch: a one-finger drag moves, and a two-finger
 * gesture either turns or scales, whichever passes its threshold first. The kind stays until the
 * last finger lifts. Turning and scaling pivot on the centre of the initial rect as matrix maps
 * it, so the image turns and grows about its own centre.
 */
public class PhotoMatrixControllerSingleAction extends PhotoRotateController {

    private static final int ACTION_NONE = 0;
    private static final int ACTION_SCROLL = 1;
    private static final int ACTION_MULTI = 2;
    private static final int ACTION_ROTATE = 3;
    private static final int ACTION_SCALE = 4;
    // About 10 degrees, and a 10% change of the finger span.
    private static final double ROTATE_THRESHOLD = Math.toRadians(10);
    private static final double SCALE_THRESHOLD = 0.1;

    /**
     * Read and written directly by the view that shows it.
     */
    public Matrix matrix = new Matrix();
    private RectF initialRect;
    private int action = ACTION_NONE;
    private double pendingAngle;
    private float pendingScale = 1;
    private float focusX, focusY;

    public PhotoMatrixControllerSingleAction(Context context) {
        super(context);
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setInitialRect(RectF initialRect) {
        this.initialRect = initialRect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                action = ACTION_NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger replaces a drag, but not a twist or pinch already chosen.
                if (action == ACTION_NONE || action == ACTION_SCROLL) {
                    action = ACTION_MULTI;
                    pendingAngle = 0;
                    pendingScale = 1;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onRotation(double angle, Point rotationCenter, Point currentPoint) {
        if (action == ACTION_MULTI) {
            pendingAngle += angle;
            if (Math.abs(pendingAngle) < ROTATE_THRESHOLD) {
                return;
            }
            // The turn gathered while undecided is applied at once, so nothing is lost.
            action = ACTION_ROTATE;
            angle = pendingAngle;
        }
        if (action == ACTION_ROTATE) {
            float[] center = getPivot(rotationCenter.x, rotationCenter.y);
            matrix.postRotate((float) Math.toDegrees(angle), center[0], center[1]);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        focusX = detector.getFocusX();
        focusY = detector.getFocusY();
        float factor = detector.getScaleFactor();
        if (action == ACTION_MULTI) {
            pendingScale *= factor;
            if (Math.abs(Math.log(pendingScale)) >= SCALE_THRESHOLD) {
                action = ACTION_SCALE;
                onScale(pendingScale, detector.getCurrentSpan());
            }
        } else if (action == ACTION_SCALE) {
            onScale(factor, detector.getCurrentSpan());
        }
        return true;
    }

    /**
     * scale is the factor since the last call; distance is the current finger span in pixels.
     */
    public void onScale(float scale, float distance) {
        float[] center = getPivot(focusX, focusY);
        matrix.postScale(scale, scale, center[0], center[1]);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (action == ACTION_NONE && (e2 == null || e2.getPointerCount() == 1)) {
            action = ACTION_SCROLL;
        }
        if (action == ACTION_SCROLL) {
            // The distance is the old position minus the new one, so it is negated to follow the
            // finger.
            matrix.postTranslate(-distanceX, -distanceY);
        }
        return true;
    }

    // Centre of the initial rect under matrix; the given point when no rect is set.
    private float[] getPivot(float x, float y) {
        if (initialRect == null) {
            return new float[]{x, y};
        }
        float[] center = new float[]{initialRect.centerX(), initialRect.centerY()};
        matrix.mapPoints(center);
        return center;
    }
}
