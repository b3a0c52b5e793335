/*
 * A TextView that shrinks its font to fit the space inside its padding, and retries on the main
 * thread while its width is still unknown. setText, and onLayout when the bounds change, call
 * resizeText with the view's current width. If that width minus 2 dp and the padding is not
 * positive, a ResizeRunnable is posted that later calls resizeText again with the text the view
 * then holds. Sizing only ever shrinks from the current paint size.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class AutoResizeTextViewPostValidate extends TextView {

	public AutoResizeTextViewPostValidate(final Context context) {
		this(context, null);
	}

	public AutoResizeTextViewPostValidate(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeTextViewPostValidate(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Uses only the laid-out width, so before the first layout this returns 0 and resizeText takes
	 * the retry path.
	 */
	private int getAutoWidthValue() {
		int w = getWidth();
		if (w > 0)
			return w;
		return 0;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			setText(getText());
		}
	}

	public void resizeText(final int newWidth, final CharSequence text) {
		CharSequence textTemporary = text;
		// Example: width 300 px, paddings of 16 px each and density 2 give 300 - 4 - 32 = 264 px
		// available.
		int width = ((int) (newWidth - Utils.dpToPx(2.0f, getContext()))) - getPaddingLeft() - getPaddingRight();
		if (textTemporary == null || textTemporary.length() == 0) {
			return;
		}
		if (width <= 0) {
			// width is not known yet, retry after the next layout pass
			Handler handler = new Handler(Looper.getMainLooper());
			// A retry that still sees no positive width posts another one, so retries go on over
			// later main-loop turns until layout gives the view a width.
			handler.post(new ResizeRunnable());
			return;
		} else {
			TextPaint textPaint = getPaint();
			Typeface oldTypeface = textPaint.getTypeface();
			float size = textPaint.getTextSize();
			Rect bounds = new Rect();

			textPaint.setTextSize(size);
			textPaint.getTextBounds(textTemporary.toString(), 0, textTemporary.length(), bounds);

			while (bounds.width() >= width && size >= 1.0f) {
				size = size - 1;
				textPaint.setTextSize(size);
				textPaint.getTextBounds(textTemporary.toString(), 0, textTemporary.length(), bounds);
			}

			textPaint.setTextSize(size);
			textPaint.setTypeface(oldTypeface);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	public void setText(final CharSequence text, final BufferType type) {
		resizeText(getAutoWidthValue(), text);
		super.setText(text, type);
	}

	class ResizeRunnable implements Runnable {

		@Override
		public void run() {
			// Reads getText when it runs, so it resizes whatever text the view holds at that
			// moment, normally the text from the setText call that scheduled it.
			resizeText(getAutoWidthValue(), getText());
		}
	}
}
