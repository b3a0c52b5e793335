/*
 * An EditText that can shrink its font so a text fits a given width. resizeText measures the text
 * in bold at the current size, steps the size down one pixel at a time until the text fits, then
 * applies the result. setText and onLayout only delegate to EditText, so resizing happens only
 * when resizeText is called.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class AutoResizeEditTextView extends EditText {
	public AutoResizeEditTextView(final Context context) {
		this(context, null);
	}

	public AutoResizeEditTextView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeEditTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Picks a width in this order: the suggested minimum width, then the current width, then the
	 * measured width. It returns 0 when none of them is positive.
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
	}

	public void resizeText(final int newWidth, final CharSequence text) {
		// Leaves a 2 dp margin; for example, 200 px at density 2 leaves 196 px to fit into.
		int width = ((int) (newWidth - Utils.dpToPx(2.0f, getContext())));
		if (text == null || text.length() == 0 || width <= 0) {
			return;
		}
		TextPaint textPaint = getPaint();
		Typeface oldTypeface = textPaint.getTypeface();
		// measure with the bold face so the fitted size also fits bold text
		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		float size = textPaint.getTextSize();

		Rect bounds = new Rect();

		textPaint.setTextSize(size);
		textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);

		// Starts from the current size, so the result never grows. The loop ends once the text is
		// narrower than width, or after size falls below 1, so the size can reach 0.
		while (bounds.width() >= width && size >= 1.0f) {
			size = size - 1;
			textPaint.setTextSize(size);
			textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);
		}

		textPaint.setTextSize(size);
		// Puts back the face that was swapped in for measuring, so the paint draws with its own
		// typeface again.
		textPaint.setTypeface(oldTypeface);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	public void setText(final CharSequence text, final BufferType type) {
		super.setText(text, type);
	}
}
