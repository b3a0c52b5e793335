/*
 * A FrameLayout measured from the height constraint alone. onMeasure passes the height spec for
 * both dimensions, so width gets the same size and mode as height, and the incoming width spec is
 * ignored.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutSquare extends FrameLayout {
	public FrameLayoutSquare(Context context) {
		super(context);
	}

	public FrameLayoutSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameLayoutSquare(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}
}
