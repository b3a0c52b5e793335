package pic.photoeditor.collagemaker.Utils.photo_utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports each layout pass, for example when the soft keyboard resizes the
 * window. One listener is called from onLayout itself; the other is posted, so it runs after the
 * pass has finished.
 */
public class LinearLayoutResized extends LinearLayout {

	public interface OnLayoutListener_ {
		void onLayout_(boolean changed, int left, int top, int right, int bottom);
	}

	private OnLayoutListener_ onLayoutListener;
	private OnLayoutListener_ onLayoutListenerPost;

	public LinearLayoutResized(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutResized(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnLayoutListener(OnLayoutListener_ onLayoutListener) {
		this.onLayoutListener = onLayoutListener;
	}

	public void setOnLayoutListenerPost(OnLayoutListener_ onLayoutListenerPost) {
		this.onLayoutListenerPost = onLayoutListenerPost;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (onLayoutListener != null) {
			onLayoutListener.onLayout_(changed, left, top, right, bottom);
		}
		final OnLayoutListener_ listener = onLayoutListenerPost;
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onLayout_(changed, left, top, right, bottom);
				}
			});
		}
	}
}
