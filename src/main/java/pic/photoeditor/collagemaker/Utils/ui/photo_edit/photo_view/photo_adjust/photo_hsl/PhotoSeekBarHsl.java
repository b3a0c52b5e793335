/*
 * Draws a custom horizontal slider: a dark track, a lighter fill between the thumb and an anchor,
 * a white divider mark at that anchor, and a thumb drawable at its intrinsic size. init prepares
 * the paint, sizes, colours and rects once, and onDraw rebuilds every rect from the current size,
 * padding and progress on each pass instead of relying on the base SeekBar drawing. isFromCenter
 * chooses whether the anchor sits at the middle of the track or at its left end, so the fill grows
 * outward from the centre or from the left. The same rect objects are reused across draws.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_hsl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoSeekBarHsl extends AppCompatSeekBar {
    private Drawable drawableThumb;
    private float progressDrawableHeight;
    private Rect progressDrawableRect;
    private int progressDrawableColor;
    private float centerDividerWidth;
    private float centerDividerHeight;
    private int centerDividerColor;
    private Rect centerDrawable;
    private Paint paint;
    private Drawable subProgressDrawable;
    private Rect subProgressRect;
    public boolean isFromCenter = true;

    public void setSubProgressDrawable(Drawable subProgressDrawable) {
        this.subProgressDrawable = subProgressDrawable;
    }

    public PhotoSeekBarHsl(Context context) {
        super(context);
        init();
    }

    public PhotoSeekBarHsl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoSeekBarHsl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        setBackgroundColor(Color.TRANSPARENT);
        // A transparent progress drawable keeps the base SeekBar track invisible; the visible
        // track is painted in onDraw instead.
        setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));

        drawableThumb = getResources().getDrawable(R.drawable.edit_tool_lights_progress_thumb);
        int intrinsicWidth = drawableThumb.getIntrinsicWidth();
        setThumbOffset(intrinsicWidth / 2);

        progressDrawableHeight = Utils.dpToPx(3,getContext());
        progressDrawableColor = Color.parseColor("#535353");
        progressDrawableRect = new Rect();

        centerDividerWidth = Utils.dpToPx(1,getContext());
        centerDividerHeight = Utils.dpToPx(9,getContext());
        centerDividerColor = Color.parseColor("#ffffff");
        centerDrawable = new Rect();

        // Default fill colour; setSubProgressDrawable can replace it, and the replacement is used
        // from the next draw on.
        subProgressDrawable = new ColorDrawable(Color.parseColor("#c1c1c1"));
        subProgressRect = new Rect();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Does not call super, so only what is painted here appears; all rects are recomputed from
     * scratch on every draw.
     */
    @Override
    public synchronized void onDraw(Canvas canvas) {
        int paddingLeft;
        int paddingRight;
        final int height = getHeight();
        final int width = getWidth();
        // The variable named paddingLeft holds the right padding and paddingRight holds the left
        // padding, so the track runs from the left padding to width minus the right padding.
        paddingLeft = getPaddingRight();
        paddingRight = getPaddingLeft();
        progressDrawableRect.left = paddingRight;
        progressDrawableRect.right = width - paddingLeft;
        // Centres the track vertically: for a height of 40 and a track height of 6px, top = 17 and
        // bottom = 23.
        progressDrawableRect.top = (int) ((height - progressDrawableHeight) / 2);
        progressDrawableRect.bottom = (int) (progressDrawableRect.top + progressDrawableHeight);

        //分割线的位置
        centerDrawable.left = (int) (progressDrawableRect.left - centerDividerWidth / 2f);
        // The divider starts centred on the left edge of the track; when isFromCenter holds it is
        // shifted right by half the track width to the middle.
        centerDrawable.top = (int) (progressDrawableRect.centerY() - centerDividerHeight / 2f);
        centerDrawable.bottom = (int) (centerDrawable.top + centerDividerHeight);
        centerDrawable.right = (int) (centerDrawable.left + centerDividerWidth);

        if (isFromCenter) {
            int widthOffset = progressDrawableRect.width() / 2;
            centerDrawable.left += widthOffset;
            centerDrawable.right += widthOffset;
        }

        //当前位置
        int xProgress = paddingRight + progressDrawableRect.width() * getProgress() / getMax();

        // With left padding 10, track width 200, max 100 and progress 25, xProgress = 10 +
        // 200*25/100 = 60; getMax() must be nonzero for that integer division. The anchor is the
        // divider's centre, about 110 when centred.
        int anchor = centerDrawable.centerX();
        //进度条位置
        subProgressRect.top = progressDrawableRect.top;
        subProgressRect.bottom = progressDrawableRect.bottom;
        // min/max order the fill edges so it works on both sides of the anchor: xProgress 60 with
        // anchor 110 fills 60 to 110, while xProgress 150 fills 110 to 150.
        subProgressRect.left = Math.min(xProgress, anchor);
        subProgressRect.right = Math.max(xProgress, anchor);

        // Layers are drawn as track, fill, divider, then thumb, so each later one covers the
        // earlier ones.
        paint.setColor(progressDrawableColor);
        canvas.drawRect(progressDrawableRect, paint);

        subProgressDrawable.setBounds(subProgressRect);
        subProgressDrawable.draw(canvas);

        paint.setColor(centerDividerColor);
        canvas.drawRect(centerDrawable, paint);

        int y = progressDrawableRect.centerY();
        Rect rect = new Rect();
        // The thumb is centred on xProgress and on the track's centre line at its intrinsic size;
        // a new Rect is built on every draw.
        rect.left = xProgress - (drawableThumb.getIntrinsicWidth() / 2);
        rect.top = y - (drawableThumb.getIntrinsicHeight() / 2);
        rect.right = rect.left + drawableThumb.getIntrinsicWidth();
        rect.bottom = rect.top + drawableThumb.getIntrinsicHeight();

        try{
            int[] state;
            // The pressed state picks the pressed image when the thumb is a state list, and
            // getCurrent returns the drawable chosen for that state.
            if (isPressed()) {
                int stateChecked = android.R.attr.state_pressed;
                state = new int[]{stateChecked};
            } else {
                state = new int[]{};
            }

            drawableThumb.setState(state);
            Drawable current = drawableThumb.getCurrent();
            current.setBounds(rect);
            current.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress as a fraction of max, computed in double: progress 25 out of 100 gives 0.25.
     */
    public double getPercentage() {
        return 1d*getProgress()/getMax();
    }

}
