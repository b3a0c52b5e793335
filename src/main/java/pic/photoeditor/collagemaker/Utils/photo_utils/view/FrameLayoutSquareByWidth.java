/*
 * A FrameLayout forced to a square whose side is the smaller of the two measure spec sizes,
 * applied to both dimensions as EXACTLY.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutSquareByWidth extends FrameLayout {
	public FrameLayoutSquareByWidth(Context context) {
		super(context);
	}

	public FrameLayoutSquareByWidth(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameLayoutSquareByWidth(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		// With density 1 the scaling changes nothing, so size equals heightSize. For example,
		// width 720 and height 500 give 500 x 500, and width 400 and height 600 give 400 x 400.
		float density = 1f;
		int size = (int) (heightSize * density + 0.5);
		if (widthSize > size) {
			widthSize = size;
		}else {
			heightSize = (int) (widthSize / density + 0.5);
		}

		// The incoming spec modes are ignored; only the size parts decide the side.
		super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
	}
}
