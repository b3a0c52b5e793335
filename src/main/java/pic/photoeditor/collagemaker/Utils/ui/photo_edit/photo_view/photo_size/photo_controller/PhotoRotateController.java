package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_controller;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns raw touches into gesture callbacks: one-finger scroll, fling and taps through a
 * GestureDetector, pinch through a ScaleGestureDetector, and a two-finger twist tracked here.
 * Subclasses override the callbacks they need. Angles are in radians, positive clockwise on the
 * screen, the same sense as Matrix.postRotate.
 */
public class PhotoRotateController implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private boolean isRotationGesture = false;
    // Pointer ids of the two fingers that make up the twist.
    private int firstPointerId;
    private int secondPointerId;
    private double previousAngle;
    private double totalAngle;
    private double startSpan;
    private double currentSpan;
    private final Point rotationCenter = new Point();
    private final Point currentPoint = new Point();

    public PhotoRotateController(Context context) {
        gestureDetector = new GestureDetector(context, this);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        // A double tap followed by a drag would otherwise count as a pinch as well as a scroll.
        scaleGestureDetector.setQuickScaleEnabled(false);
    }

    /**
     * Feeds the event to the pinch detector, the twist tracking and the gesture detector, in that
     * order. Always returns true so that the rest of the gesture keeps arriving.
     */
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        trackRotation(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void trackRotation(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first two fingers make a twist; a third one is ignored.
                if (!isRotationGesture && event.getPointerCount() == 2) {
                    firstPointerId = event.getPointerId(0);
                    secondPointerId = event.getPointerId(1);
                    isRotationGesture = true;
                    previousAngle = angle(event, 0, 1);
                    totalAngle = 0;
                    startSpan = span(event, 0, 1);
                    currentSpan = startSpan;
                    updatePoints(event, 0, 1);
                    onRotationGestureStarted(previousAngle, rotationCenter, currentPoint);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRotationGesture) {
                    int first = event.findPointerIndex(firstPointerId);
                    int second = event.findPointerIndex(secondPointerId);
                    if (first < 0 || second < 0) {
                        break;
                    }
                    double angle = angle(event, first, second);
                    double delta = angle - previousAngle;
                    // atan2 jumps by 2 pi where the finger line passes the negative x axis.
                    if (delta > Math.PI) {
                        delta -= 2 * Math.PI;
                    } else if (delta < -Math.PI) {
                        delta += 2 * Math.PI;
                    }
                    previousAngle = angle;
                    currentSpan = span(event, first, second);
                    updatePoints(event, first, second);
                    if (delta != 0) {
                        totalAngle += delta;
                        onRotation(delta, rotationCenter, currentPoint);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (isRotationGesture) {
                    int liftedId = event.getPointerId(event.getActionIndex());
                    if (liftedId == firstPointerId || liftedId == secondPointerId) {
                        finishRotation();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isRotationGesture) {
                    finishRotation();
                }
                break;
            default:
                break;
        }
    }

    private void finishRotation() {
        isRotationGesture = false;
        double totalScale = startSpan > 0 ? currentSpan / startSpan : 1;
        onRotationGestureEnded(totalAngle, totalScale, rotationCenter, currentPoint);
    }

    private static double angle(MotionEvent event, int first, int second) {
        return Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first));
    }

    private static double span(MotionEvent event, int first, int second) {
        return Math.hypot(event.getX(second) - event.getX(first), event.getY(second) - event.getY(first));
    }

    // The centre is the midpoint of the two fingers; the current point is the second finger.
    private void updatePoints(MotionEvent event, int first, int second) {
        rotationCenter.set((int) ((event.getX(first) + event.getX(second)) / 2),
                (int) ((event.getY(first) + event.getY(second)) / 2));
        currentPoint.set((int) event.getX(second), (int) event.getY(second));
    }

    /**
     * Called for every step of a two-finger twist with the change of angle since the last step.
     */
    public void onRotation(double angle, Point rotationCenter, Point currentPoint) {
    }

    public void onRotationGestureStarted(double angle, Point rotationCenter, Point currentPoint) {
    }

    /**
     * totalAngle sums the steps of the gesture; totalScale is the final finger span over the
     * starting one.
     */
    public void onRotationGestureEnded(double totalAngle, double totalScale, Point rotationCenter, Point currentPoint) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Returns true, so each scale factor is relative to the previous scale event.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
