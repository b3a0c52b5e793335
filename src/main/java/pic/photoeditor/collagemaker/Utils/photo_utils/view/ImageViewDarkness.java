package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image with a black layer over it; darkness 0 shows the image as it is and 1 hides it.
 */
public class ImageViewDarkness extends ImageView {

	private float darkness = 0;

	public ImageViewDarkness(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewDarkness(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Values outside 0..1 are clamped. For example, 0.4 draws black at alpha 102.
	 */
	public void setDarkness(float darkness) {
		this.darkness = Math.max(0, Math.min(1, darkness));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (darkness > 0) {
			canvas.drawColor(Color.argb((int) (255 * darkness), 0, 0, 0));
		}
	}
}
