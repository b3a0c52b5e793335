/*
 * Draws a SeekBar itself instead of using the platform track, whose background and progress
 * drawables are made transparent. onDraw paints a dark track, a lighter segment between an anchor
 * and the current progress, a white divider at the anchor, and the thumb drawable on top. init
 * loads the thumb, sizes and colors once, which is why every constructor calls it. onDraw
 * recomputes every rectangle from the current size, padding and progress on each frame.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoCustomSeekBar extends SeekBar {
    /**
     * When true, the divider and the highlighted segment start at the track center, so the bar
     * shows values either side of it. When false, they start at the left end of the track.
     */
    public boolean isFromCenter = true;
    private Drawable drawableThumb;
    private float progressDrawableHeight;
    private int progressDrawableColor;
    private Rect progressDrawable;
    private float centerDividerWidth;
    private float centerDividerHeight;

    private Rect subProgressDrawable;
    private int centerDividerColor;
    private Rect centerDrawable;
    private int subProgressColor;
    private Paint paint;

    public PhotoCustomSeekBar(Context context) {
        super(context);
        init();
    }

    public PhotoCustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoCustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(0);
        setProgressDrawable(new ColorDrawable(0));
        drawableThumb = getResources().getDrawable(R.drawable.edit_tool_lights_progress_thumb);
        // An offset of half the thumb width keeps the thumb inside the view at both ends.
        setThumbOffset(drawableThumb.getIntrinsicWidth() / 2);
        // Track height and divider size are converted from dp to pixels once here and reused by
        // every draw.
        progressDrawableHeight = Utils.dpToPx(3f, getContext());
        progressDrawableColor = Color.parseColor("#535353");
        progressDrawable = new Rect();
        centerDividerWidth = Utils.dpToPx(1f, getContext());
        centerDividerHeight = Utils.dpToPx(9f, getContext());
        centerDividerColor = Color.parseColor("#ffffff");
        centerDrawable = new Rect();
        subProgressColor = Color.parseColor("#c1c1c1");
        subProgressDrawable = new Rect();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        final int paddingRight = getPaddingRight();
        final int paddingLeft = getPaddingLeft();

        progressDrawable.left = paddingLeft;
        progressDrawable.right = width - paddingRight;
        // The track spans the width inside the padding and is 3dp tall, centered vertically.
        progressDrawable.top = (int) ((height - progressDrawableHeight) / 2f);
        progressDrawable.bottom = (int) (progressDrawable.top + progressDrawableHeight);
        // The divider is first centered on the track's left end, then moved right by half the
        // track width when isFromCenter is set.
        centerDrawable.left = (int) (progressDrawable.left - centerDividerWidth / 2f);
        centerDrawable.top = (int) (progressDrawable.centerY() - centerDividerHeight / 2f);
        centerDrawable.bottom = (int) (centerDrawable.top + centerDividerHeight);
        centerDrawable.right = (int) (centerDrawable.left + centerDividerWidth);

        if (isFromCenter) {
            int leftOffset = progressDrawable.width() / 2;
            centerDrawable.left += leftOffset;
            centerDrawable.right += leftOffset;
        }

        // Progress position in pixels. Integer arithmetic multiplies before it divides, so a 600
        // px track at progress 25 of 100 gives paddingLeft + 150.
        int progressRight = (int) (paddingLeft + progressDrawable.width() * getProgress() / getMax());
        int progressLeft = (int) centerDrawable.centerX();
        subProgressDrawable.top = progressDrawable.top;
        subProgressDrawable.bottom = progressDrawable.bottom;
        // Taking the min and max lets the segment grow either way from the anchor, for example
        // leftward from a center at 300 to 150 when progress is below the middle.
        subProgressDrawable.left = Math.min(progressRight, progressLeft);
        subProgressDrawable.right = Math.max(progressRight, progressLeft);

        // Paint order matters: track first, then segment, then divider, so each covers the one
        // before.
        paint.setColor(progressDrawableColor);
        canvas.drawRect(progressDrawable, paint);

        paint.setColor(subProgressColor);
        canvas.drawRect(subProgressDrawable, paint);

        paint.setColor(centerDividerColor);
        canvas.drawRect(centerDrawable, paint);




        int top = (int) progressDrawable.centerY();
        Rect rect = new Rect();
        // Thumb bounds use the drawable's intrinsic size, centered on the progress position and on
        // the track's vertical center.
        rect.left = progressRight - drawableThumb.getIntrinsicWidth() / 2;
        rect.top = top - drawableThumb.getIntrinsicHeight() / 2;
        rect.right = rect.left + drawableThumb.getIntrinsicWidth();
        rect.bottom = rect.top + drawableThumb.getIntrinsicHeight();

        try {
            // The pressed state selects the drawable's pressed variant through getCurrent. A
            // failure here is printed, and only the thumb is skipped for that frame.
            if (isPressed()) {
                drawableThumb.setState(new int[]{android.R.attr.state_pressed});
            } else {
                drawableThumb.setState(new int[]{});
            }
            Drawable current = drawableThumb.getCurrent();
            current.setBounds(rect);
            current.draw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
