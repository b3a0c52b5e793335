package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Parent of the reorder list. While a removed row's neighbours slide into its place, a snapshot of
 * that row is drawn behind the list where the row was, so the gap shows the row rather than an
 * empty hole.
 */
public class PhotoListViewItemBackground extends FrameLayout {

	private Bitmap background;
	private final Rect backgroundRect = new Rect();

	public PhotoListViewItemBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public PhotoListViewItemBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	/**
	 * row must be a descendant of this layout, still in place.
	 */
	public void showBackground(View row) {
		hideBackground();
		if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
			return;
		}
		try {
			background = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(background));
			backgroundRect.set(0, 0, row.getWidth(), row.getHeight());
			offsetDescendantRectToMyCoords(row, backgroundRect);
		} catch (Throwable e) {
			e.printStackTrace();
			hideBackground();
		}
		invalidate();
	}

	public void hideBackground() {
		if (background != null) {
			background.recycle();
			background = null;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn before the children, so the list covers it wherever a row has arrived.
		if (background != null && !background.isRecycled()) {
			canvas.drawBitmap(background, null, backgroundRect, null);
		}
		super.dispatchDraw(canvas);
	}
}
