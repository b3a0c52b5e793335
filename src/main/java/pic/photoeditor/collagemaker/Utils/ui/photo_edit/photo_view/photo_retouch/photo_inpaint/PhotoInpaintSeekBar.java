/*
 * A `SeekBar` that paints its own track and thumb instead of calling `super.onDraw`. The track is
 * a wedge, and the part left of the handle is filled more opaquely to show progress.
 * `dispatchTouchEvent` sets a touch flag that `onDraw` reads to swap in the selected thumb
 * drawable.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_retouch.photo_inpaint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

import pic.photoeditor.collagemaker.R;

public class PhotoInpaintSeekBar  extends SeekBar {
    private Drawable thumb;
    private Drawable thumbSelected;

    /**
     * True between a down/move event and the next up, cancel or outside event.
     */
    private boolean isTouchedNow = false;
    public PhotoInpaintSeekBar(Context context) {
        super(context);
        init();
    }

    public PhotoInpaintSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoInpaintSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PhotoInpaintSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * A single `Paint`, with its color reset before each fill, is reused on every draw.
     */
    private Paint paint = new Paint();

    private void init() {
        paint.setAntiAlias(true);

        thumb = getResources().getDrawable(R.drawable.ic_inpaint_seekbar_thumb);
        thumbSelected = getResources().getDrawable(R.drawable.ic_inpaint_seekbar_thumb_selected);
    }

    @Override
    public Drawable getThumb() {
        return super.getThumb();

    }

    /**
     * Reused across draws and reset at the start of each one.
     */
    Path path = new Path();

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        try {

            Drawable drawable = thumb;

            if (isTouchedNow) {
                drawable = thumbSelected;
            }

            int paddingLeft = getPaddingLeft();
            int paddingRIGHT = getPaddingRight();

            int width = canvas.getWidth() - paddingLeft - paddingRIGHT;
            int height = canvas.getHeight();
            // The product is computed before dividing, so integer precision is kept. For example,
            // canvas width 300 with 20 px padding each side gives width 260, and progress 50 of
            // 100 gives 130 + 20 = 150. A max of 0 throws `ArithmeticException`, which the catch
            // prints, and nothing is drawn.
            int handlePos = width * getProgress() / getMax() + paddingLeft;
            final float paddingPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getContext().getResources().getDisplayMetrics());

            // Centers an 18 dp band vertically. For example, height 100 and a 36 px band give top
            // 32, bottom 68 and middle 50.
            int top = (int) (height - paddingPixelSize) / 2;
            int bottom = (int) (paddingPixelSize + top);


            int middle = (bottom + top) / 2;

            // triangular track narrowing towards the left edge
            path.reset();
            // The wedge is full band height at the right edge and narrows to a point at the left
            // edge's middle.
            path.moveTo(paddingLeft + width, top);
            path.lineTo(paddingLeft, middle);
            path.lineTo(paddingLeft + width, bottom);
            path.close();
            // `save`/`restore` limits the clip to the second, more opaque fill, which covers only
            // paddingLeft..handlePos. The thumb drawn afterwards is unclipped.
            canvas.save();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#80FFFFFF"));
            canvas.drawPath(path, paint);
            paint.setColor(Color.parseColor("#C0FFFFFF"));
            canvas.clipRect(paddingLeft, top, handlePos, bottom);
            canvas.drawPath(path, paint);

            canvas.restore();

            int dwidth = drawable.getIntrinsicWidth();
            int dHeight = drawable.getIntrinsicHeight();

            int offset = dwidth / 2;

            // Centers the thumb horizontally on `handlePos` and vertically in the view, using the
            // drawable's intrinsic size.
            drawable.setBounds(handlePos - offset, height / 2 - dHeight / 2, handlePos - offset + drawable.getIntrinsicWidth(), height / 2 - dHeight / 2 + drawable.getIntrinsicHeight());

            drawable.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isTouchedNow() {
        return isTouchedNow;
    }

    /**
     * The flag is updated before `super` handles the event, so any redraw it triggers already uses
     * the right thumb drawable.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            isTouchedNow = true;
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            isTouchedNow = false;
        }

        return super.dispatchTouchEvent(event);
    }
}
