/*
 * A TextView that shrinks its font to fit its width whenever text is set. setText first runs
 * resizeText with the width from getAutoWidthValue. onLayout sets the text again when the bounds
 * change, so the new width is used. resizeText steps the paint size down one pixel at a time until
 * the text bounds fit.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class AutoResizeTextView extends TextView {
	public AutoResizeTextView(final Context context) {
		this(context, null);
	}

	public AutoResizeTextView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Prefers the suggested minimum width, then the current width, then the measured width;
	 * returns 0 when none is positive.
	 */
	private int getAutoWidthValue() {
		int w = getWidth();
		int w1 = getSuggestedMinimumWidth();
		int w2 = getMeasuredWidth();
		if (w1 > 0)
			return w1;
		if (w > 0)
			return w;
		if (w2 > 0)
			return w2;
		return 0;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			// Setting the same text again is what triggers resizing for the new width.
			setText(getText());
		}
	}

	public void resizeText(final int newWidth, final CharSequence text) {
		int width = ((int) (newWidth - Utils.dpToPx(2.0f, getContext())));
		if (text == null || text.length() == 0 || width <= 0) {
			return;
		}
		TextPaint textPaint = getPaint();
		Typeface oldTypeface = textPaint.getTypeface();
		float size = textPaint.getTextSize();

		Rect bounds = new Rect();

		textPaint.setTextSize(size);
		textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);

		// Each call starts from the size left by the previous one, so text only shrinks; a wider
		// layout or a shorter text later does not enlarge it.
		while (bounds.width() >= width && size >= 1.0f) {
			size = size - 1;
			textPaint.setTextSize(size);
			textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);
		}

		textPaint.setTextSize(size);
		textPaint.setTypeface(oldTypeface);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	public void setText(final CharSequence text, final BufferType type) {
		// Runs before super.setText so the size is settled before the new text is laid out. With a
		// width of 0, resizeText returns early and the size stays as it is.
		resizeText(getAutoWidthValue(), text);
		super.setText(text, type);
	}
}
