/*
 * Draws an evenly spaced grid over the whole view, splitting both width and height into the
 * current section count, which cycles through 3, 6, 12 and 1. onDraw draws the grid twice with the
 * one shared Paint, first wide and dark, then narrow and light. switchSectionsCount moves to the
 * next count and redraws, and getIconResId returns the drawable for the current count.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class GreedView extends View {
    private int gridColorDark = Color.argb(51, 0, 0, 0);
    private int gridColorLight = Color.argb(102, 255, 255, 255);
    private float gridStrokeWidthDark = Utils.dpToPx(2.5f, getContext());
    private float gridStrokeWidthLight = Utils.dpToPx(1.5f, getContext());
    /**
     * Indexed by sectionsPosition together with sections, so both arrays must keep the same
     * length.
     */
    private int[] iconsList = {R.drawable.edit_tool_mask_greed_on, R.drawable.edit_tool_mask_greed_on, R.drawable.edit_tool_mask_greed_on, R.drawable.edit_tool_mask_greed_off};
    private Paint paint = new Paint();
    private RectF rect = new RectF();
    /**
     * A count of 1 draws no lines, because both loops in drawGrid start at 1.
     */
    private int[] sections = {3, 6, 12, 1};
    /**
     * Starts at count 1, so the view first shows no grid.
     */
    private int sectionsPosition = 3;
    private float shift;

    public int getIconResId() {
        return this.iconsList[this.sectionsPosition];
    }

    public GreedView(Context context) {
        super(context);
        init();
    }

    public GreedView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public GreedView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    public void switchSectionsCount() {
        this.sectionsPosition++;
        // Wraps after the last entry, so position 3 goes back to 0 and the counts repeat.
        if (this.sectionsPosition >= this.sections.length) {
            this.sectionsPosition = 0;
        }
        invalidate();
    }

    public void drawGrid(Canvas canvas, RectF rectF) {
        int count = this.sections[this.sectionsPosition];
        for (int column = 1; column < count; column++) {
            // For a width of 300 and a count of 3, lines fall at x = 100 and 200, each offset by
            // rectF.left.
            float width = (rectF.width() * ((float) column)) / ((float) count);
            canvas.drawLine(rectF.left + width, rectF.top, width + rectF.left, rectF.bottom, this.paint);
        }
        for (int row = 1; row < count; row++) {
            this.shift = (rectF.height() * ((float) row)) / ((float) count);
            canvas.drawLine(rectF.left, rectF.top + this.shift, rectF.right, rectF.top + this.shift, this.paint);
        }
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= 11) {
            // Layer type 1 is a software layer.
            setLayerType(1, null);
        }
        this.paint.setFlags(1);
        // onDraw sets both color and stroke width before each pass, so these starting values are
        // replaced on every draw.
        this.paint.setColor(Color.argb(178, 255, 255, 255));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2.0f);
    }

    protected void onDraw(Canvas canvas) {
        this.rect.set(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight());
        // A wide dark pass under a thin light pass keeps the grid visible on any background
        this.paint.setStrokeWidth(this.gridStrokeWidthDark);
        this.paint.setColor(this.gridColorDark);
        drawGrid(canvas, this.rect);
        this.paint.setStrokeWidth(this.gridStrokeWidthLight);
        this.paint.setColor(this.gridColorLight);
        drawGrid(canvas, this.rect);
        super.onDraw(canvas);
    }
}
