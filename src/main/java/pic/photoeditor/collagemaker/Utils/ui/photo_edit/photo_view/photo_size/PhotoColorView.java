/*
 * Shows a color swatch. Any color handed to the view as a background is captured into a field, and
 * the real background is always swapped for a selector drawable. onDraw then paints the captured
 * color as a centered square inside 5dp padding. The three background setters and init capture the
 * color the same way, through getBackgroundColor, and getColor returns the last captured value.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.reflect.Field;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoColorView extends ImageView {
    /**
     * Last color captured from a ColorDrawable or from setBackgroundColor. It stays 0, fully
     * transparent as an ARGB int, until one arrives.
     */
    private int color;
    private Paint paint = new Paint();
    private Rect displaySize;
    private Rect rect = new Rect();

    public PhotoColorView(Context context) {
        super(context);
        init(context, null);
    }

    public PhotoColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PhotoColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads the color of a ColorDrawable. From API 11 it uses getColor; before that it reads the
     * drawable's private state object by reflection. Any reflection failure is printed and yields
     * 0.
     */
    @SuppressWarnings("deprecation")
    public static int getBackgroundColor(ColorDrawable colorDrawable) {
        if (Build.VERSION.SDK_INT >= 11) {
            return colorDrawable.getColor();
        }
        try {
            Field mState =
                    colorDrawable.getClass().getDeclaredField("mState");
            mState.setAccessible(true);
            Object object = mState.get(colorDrawable);
            mState = object.getClass().getDeclaredField("mUseColor");
            mState.setAccessible(true);
            int colorValue = mState.getInt(object);
            return colorValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getColor() {
        return color;
    }

    private void init(Context context, AttributeSet attrs) {
        context.obtainStyledAttributes(attrs, R.styleable.PhotoColorView);
        // Captures a color declared as the view's background before the selector below replaces
        // it.
        if (getBackground() instanceof ColorDrawable) {
            color = getBackgroundColor((ColorDrawable) getBackground());
            new StringBuilder().append(color);
        }
        paint.setColor(color);
        setBackgroundResource(R.drawable.selector_dark_bg);
        // onDraw subtracts this 5dp padding on every side, so the swatch sits inset from the
        // selector background.
        int addSize = (int) Utils.dpToPx(5, getContext());
        setPadding(addSize, addSize, addSize, addSize);
        // Screen size, which onDraw uses to reject canvas sizes as large as the display.
        displaySize = Utils.getDisplaySize(getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width comes from a fallback chain: the canvas width only if it is smaller than the
        // display width, then the laid-out width, then the measured width, then the layout params
        // width. The height below follows the same chain.
        int viewWidth = canvas.getWidth();
        if (viewWidth >= displaySize.width()) {
            viewWidth = 0;
        }
        if (viewWidth <= 0) {
            viewWidth = getWidth();
        }
        if (viewWidth <= 0) {
            viewWidth = getMeasuredWidth();
        }
        if (viewWidth <= 0 && getLayoutParams() != null) {
            viewWidth = getLayoutParams().width;
        }
        int viewHeight = canvas.getHeight();
        if (viewHeight >= displaySize.height()) {
            viewHeight = 0;
        }
        if (viewHeight <= 0) {
            viewHeight = getHeight();
        }
        if (viewHeight <= 0) {
            viewHeight = getMeasuredHeight();
        }
        if (viewHeight <= 0 && getLayoutParams() != null) {
            viewHeight = getLayoutParams().height;
        }
        // The square's side is the smaller inner dimension after padding, and the square is
        // centered in the full view. Example: a 100x80 view with 5px padding gives an inner 90x70,
        // so size 70, left 15 and top 5, and the square spans 15..85 by 5..75.
        int size = Math.min(viewWidth - getPaddingLeft() - getPaddingRight(), viewHeight - getPaddingTop() - getPaddingBottom());
        int left = (viewWidth - size) / 2;
        int top = (viewHeight - size) / 2;
        rect.set(left, top, left + size, top + size);
        paint.setColor(color);
        canvas.drawRect(rect, paint);
        new StringBuilder().append(rect);
        return;
    }

    @Override
    public void setBackground(Drawable background) {
        // Only ColorDrawables change the stored color; any other drawable leaves it as it is. In
        // both cases the selector becomes the background.
        if (background instanceof ColorDrawable) {
            color = getBackgroundColor((ColorDrawable) background);
            new StringBuilder().append(color);
        }
        super.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_dark_bg));
    }

    @Override
    public void setBackgroundColor(int color) {
        // Stores the color for onDraw instead of painting the background with it.
        this.color = color;
        new StringBuilder().append(color);
        super.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_dark_bg));
    }

    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (background instanceof ColorDrawable) {
            color = getBackgroundColor((ColorDrawable) background);
            new StringBuilder().append(color);
        }
        super.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_dark_bg));
    }
}
