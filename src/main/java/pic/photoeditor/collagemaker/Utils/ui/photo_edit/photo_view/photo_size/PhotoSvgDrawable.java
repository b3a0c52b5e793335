/*
 * Wraps a recorded Picture in a Drawable that reports a fixed intrinsic size. When drawn, it
 * translates and scales the picture so that its initial width and height fill the current bounds.
 * setBounds keeps a float copy of the bounds, and draw reads that copy. If either the bounds or
 * the initial size has a zero side, the picture is drawn unscaled at the canvas origin.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

public class PhotoSvgDrawable extends PictureDrawable {

	/**
	 * Float copy of the last bounds passed to setBounds; draw uses it instead of getBounds.
	 */
	private RectF bounds = new RectF();
	private float initialWidth;
	private float initialHeight;

	public PhotoSvgDrawable(Picture picture, float initialWidth,
			float initialHeight) {
		super(picture);
		setInitialSize(initialWidth, initialHeight);
	}

	/**
	 * Shares the same Picture object and initial size, but starts with its own empty bounds.
	 */
	public PhotoSvgDrawable(PhotoSvgDrawable drawable) {
		super(drawable.getPicture());
		setInitialSize(drawable.initialWidth, drawable.initialHeight);
	}

	@Override
	public int getIntrinsicHeight() {
		// Truncates toward zero, so an initial height of 24.7 reports 24.
		return (int) initialHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		return (int) initialWidth;
	}

	public void setInitialSize(float width, float height) {
		this.initialHeight = height;
		this.initialWidth = width;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		if (bounds != null && bounds.width() != 0 && bounds.height() != 0
				&& initialWidth != 0 && initialHeight != 0) {
			canvas.translate(bounds.left, bounds.top);
			// Scaling is per axis and not uniform: an initial size of 100x50 drawn into 200x200
			// bounds scales by 2 horizontally and 4 vertically.
			canvas.scale(bounds.width() / initialWidth, bounds.height()
					/ initialHeight);
		}
		getPicture().draw(canvas);
		canvas.restore();
	}

	@Override
	public void setBounds(Rect bounds) {
		// Routed through the int overload so the float copy stays in step with the superclass
		// bounds.
		setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		bounds.set(left, top, right, bottom);
		super.setBounds(left, top, right, bottom);
	}

}
