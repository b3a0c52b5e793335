/*
 * A LinearLayout whose own drawing is clipped to a rounded rectangle covering the whole view. The
 * clip path is rebuilt on every layout pass from roundSize, which is in dp, and onDraw clips to it
 * before drawing.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class ClipLinearLayout extends LinearLayout {

	public ClipLinearLayout(Context context) {
		super(context);
		init();
	}

	public ClipLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClipLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ClipLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		// Lets onDraw run for this ViewGroup, which by default skips drawing itself.
		setWillNotDraw(false);
	}

	private Path path = new Path();
	/**
	 * Corner radius in dp, and changes take effect at the next layout; for example, 2 dp at
	 * density 3 gives a 6 px radius.
	 */
	public float roundSize = 2;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Built before super.onLayout from getWidth and getHeight, which already hold the new size
		// at this point.
		float rSize = Utils.dpToPx(roundSize, getContext());
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), rSize, rSize, Path.Direction.CW);
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.clipPath(path);
			super.onDraw(canvas);
		} catch (Throwable e) {
			super.onDraw(canvas);
		}
	}
}
