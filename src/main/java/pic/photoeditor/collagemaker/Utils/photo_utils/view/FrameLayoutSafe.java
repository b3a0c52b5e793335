/*
 * A FrameLayout that catches anything thrown while it or its children draw, and prints the stack
 * trace instead of letting it propagate. The three draw entry points each wrap the FrameLayout
 * call, so a failing draw leaves the frame drawn only as far as it got.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FrameLayoutSafe extends FrameLayout {


	public FrameLayoutSafe(Context context) {
		super(context);
	}

	public FrameLayoutSafe(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameLayoutSafe(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (Throwable e) {
			sendException(e);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		} catch (Throwable e) {
			sendException(e);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		try {
			return super.drawChild(canvas, child, drawingTime);
		} catch (Throwable e) {
			sendException(e);
		}
		// Reached only after a caught failure, and reports true as the drawChild result.
		return true;
	}


	/**
	 * Receives any Throwable, so Errors such as OutOfMemoryError end up here as well as
	 * exceptions.
	 */
	private void sendException(Throwable throwable) {
		throwable.printStackTrace();
	}
}
