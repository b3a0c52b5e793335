/*
 * Adapts the rotation, scale and scroll callbacks of PhotoRotateController into a
 * PaintGestureListener, converting the rotation angle from radians to degrees and passing on only
 * the scale factor. setListener must be called before any gesture arrives, since each callback
 * calls the listener without a null check.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_controller.PhotoRotateController;

public class PaintGestureController extends PhotoRotateController {

    public void setListener(PaintGestureListener listener) {
        this.listener = listener;
    }

    private PaintGestureListener listener;

    public PaintGestureController(Context context) {
        super(context);
    }

    @Override
    public void onRotation(double angle, Point anchor, Point startPoint) {
        listener.onRotation(Math.toDegrees(angle), anchor, startPoint);
    }

    /**
     * Returns true whatever the listener returns, so every scale step counts as consumed.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        listener.onScale(detector.getScaleFactor());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent startPressEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        listener.onScroll(startPressEvent, moveEvent, distanceX, distanceY);
        return true;
    }

    public interface PaintGestureListener {

        boolean onRotation(double angle, Point anchor, Point startPoint);

        boolean onScale(float factor);

        boolean onScroll(MotionEvent startPressEvent, MotionEvent moveEvent, float distanceX, float distanceY);
    }
}
