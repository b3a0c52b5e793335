package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An exception thrown while drawing this view is caught and printed, as in FrameLayoutSafe, so a
 * failing image does not abort the whole frame.
 */
public class ImageViewSafe extends ImageView {

	public ImageViewSafe(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewSafe(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
