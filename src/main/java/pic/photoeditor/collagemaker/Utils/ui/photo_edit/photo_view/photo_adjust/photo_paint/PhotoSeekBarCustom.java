/*
 * Draws a seek bar by hand: a thin two-tone track, light grey up to the current progress and dark
 * grey beyond it, plus its own thumb drawable centred on the progress point. onDraw never calls
 * the SeekBar drawing code, so only this track and thumb appear.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import pic.photoeditor.collagemaker.R;

public class PhotoSeekBarCustom extends SeekBar {
    private Paint paint = new Paint();
    private Drawable thumb;

    @Override
    public Drawable getThumb() {
        return super.getThumb();
    }

    public PhotoSeekBarCustom(Context context) {
        super(context);
        init();
    }

    public PhotoSeekBarCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoSeekBarCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PhotoSeekBarCustom(Context context,  AttributeSet attrs, int defStyleAttr,  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The thumb loaded here is the one that onDraw measures and draws; it is separate from the
     * SeekBar thumb that getThumb returns.
     */
    private void init() {
        paint.setAntiAlias(true);
        thumb = getResources().getDrawable(
                R.drawable.edit_lights_mask_ellipse_progressbar);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        try {
            int stopX = 0;
            int size = canvas.getWidth();
            stopX = getPaddingLeft() + thumb.getIntrinsicWidth() / 2;
            int stopX2 = stopX;
            // The track starts half a thumb inside the left padding and ends half a thumb before
            // the right padding; stopX now holds its length.
            stopX = size - stopX
                    - (getPaddingRight() + thumb.getIntrinsicWidth() / 2);
            size = canvas.getHeight();

            // Progress point in pixels; with a width of 300, paddings of 10 and a 20 px thumb, the
            // track starts at 20 and is 260 px long, so progress 50 of 100 gives 150.
            int right = ((getProgress() * stopX) / getMax()) + stopX2;

            float height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 3,
                    getContext().getResources().getDisplayMetrics());

            // The track is 3 dp tall and centred vertically.
            int ceil = (int) (size - height) / 2;

            paint.setColor(0xffc1c1c1);
            canvas.drawRect(stopX2, ceil, right, (int) (ceil + height), paint);
            paint.setColor(0xff535353);
            canvas.drawRect(right, ceil, stopX2 + stopX, (int) (ceil + height),
                    paint);
            size /= 2;
            // The bounds centre the thumb on the progress point and on the view's vertical middle.
            int intrinsicWidth = right - thumb.getIntrinsicWidth() / 2;
            stopX = size - thumb.getIntrinsicHeight() / 2;
            thumb.setBounds(intrinsicWidth, stopX, intrinsicWidth
                    + thumb.getIntrinsicWidth(), stopX
                    + thumb.getIntrinsicHeight());
            thumb.draw(canvas);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
