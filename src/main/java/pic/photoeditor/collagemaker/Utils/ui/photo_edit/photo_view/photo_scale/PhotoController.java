/*
 * Applies rotation, scale and drag gestures from PhotoRotateController's callbacks to a
 * PhotoControllerItem. It then invalidates the PhotoImageViewRotate showing the item and passes
 * each event to the superclass. Every callback uses both item and view, so setItem and setView
 * must be called before any gesture arrives.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PhotoController extends PhotoRotateController {

	private PhotoImageViewRotate view;
	private PhotoControllerItem item;

	public PhotoController(Context context) {
		super(context);
	}

	public PhotoControllerItem getItem() {
		return item;
	}

	public View getView() {
		return view;
	}

	@Override
	public void onRotation(double angleDegress, Point rotationCenter, Point currentPoint) {
		// The angle is converted with Math.toDegrees before the item is rotated.
		item.rotateCenter((float) Math.toDegrees(angleDegress));
		view.invalidate();
		super.onRotation(angleDegress, rotationCenter, currentPoint);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		item.scaleCenter(detector.getScaleFactor());
		view.invalidate();
		return super.onScale(detector);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Negates the scroll distances to get the finger's movement and maps them through the
		// inverse image matrix. mapVectors ignores translation, so the item follows the finger in
		// its own coordinates even when the image is rotated or scaled. With a matrix that scales
		// by 2, a 10 px move moves the item 5.
		float [] eventscr = new float[] {
	    	      -distanceX, -distanceY
	    	  };
		Matrix invertionRotate = new Matrix(view.getImageMatrix());
		Matrix newInvertionRotate = new Matrix();
	    invertionRotate.invert(newInvertionRotate);
	    newInvertionRotate.mapVectors(eventscr);

	    item.translate(eventscr[0], eventscr[1]);
	    view.invalidate();
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	public void setItem(PhotoControllerItem item) {
		this.item = item;
	}

	public void setView(PhotoImageViewRotate view) {
		this.view = view;
	}

}
