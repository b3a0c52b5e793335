package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Undo button under a row. While motion events are ignored, touches pass through it to the views
 * and the list beneath, as if it were not there.
 */
public class PhotoButtonBottomView extends FrameLayout {

	private boolean ignoreMotionEvents = false;

	public PhotoButtonBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoButtonBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIgnoreMotionEvents(boolean ignoreMotionEvents) {
		this.ignoreMotionEvents = ignoreMotionEvents;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (ignoreMotionEvents) {
			return false;
		}
		return super.dispatchTouchEvent(event);
	}
}
