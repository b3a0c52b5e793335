/*
 * Draws an evenly spaced square grid onto a canvas without being a view itself. The grid cycles
 * through 1, 3, 6 and 12 cells per side. It starts at 1, so nothing is drawn until
 * switchSectionsCount is called. getIconResId gives the toggle icon for the current step. Each
 * grid is drawn twice: a wider dark stroke, then a thinner light one on top.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoGreedDrawer {
    /**
     * Parallel to sections. The off icon pairs with the single-cell step and the on icon with the
     * other three.
     */
    private int[] iconsList;
    private int[] sections;
    private RectF rect;
    private Paint paint;
    private final Context context;
    private float shift;
    private int sectionsPosition;
    private int gridColorDark;
    private int gridColorLight;
    private float gridStrokeWidthDark;
    private float gridStrokeWidthLight;

    public int getIconResId(){
        return iconsList[sectionsPosition];
    }

    /**
     * Steps through 1, 3, 6, 12 and back to 1 cells per side, wrapping at the end of the array.
     */
    public void switchSectionsCount(){
        sectionsPosition++;
        if(sectionsPosition >= sections.length){
            sectionsPosition = 0;
        }
    }

    public PhotoGreedDrawer(Context context){
        gridColorDark = Color.argb(51, 0, 0 ,0);
        gridColorLight = Color.argb(102, 255,255,255);
        gridStrokeWidthDark = 0;
        gridStrokeWidthLight = 0;

        iconsList = new int[]{
            R.drawable.edit_tool_mask_greed_on,
            R.drawable.edit_tool_mask_greed_on,
            R.drawable.edit_tool_mask_greed_on,
            R.drawable.edit_tool_mask_greed_off,
        };
        // Starts on the last entry, one cell, so the grid is initially empty and the off icon is
        // shown.
        sectionsPosition = iconsList.length - 1;

        this.context = context;
        this.gridStrokeWidthDark = Utils.dpToPx(2.5f, context);
        this.gridStrokeWidthLight= Utils.dpToPx(1.5f, context);

        paint = new Paint();
        sections = new int[]{
            3,
            6,
            12,
            1
        };
        rect = new RectF();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(178,255,255,255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
    }

    public void drawGrid(Canvas canvas, RectF rect) {
        int vs = sections[sectionsPosition];
        // A grid of vs cells needs vs - 1 inner lines in each direction. On a 300-wide rect with
        // vs = 3 they fall at 100 and 200, and vs = 1 draws none.
        for (int i = 1; i < vs; i++) {
            shift = rect.width() * i / vs;
            canvas.drawLine(rect.left + shift, rect.top, rect.left + shift, rect.bottom, paint);
        }
        for (int i = 1; i < vs; i++) {
            shift = rect.height() * i / vs;
            canvas.drawLine(rect.left, rect.top + shift, rect.right, rect.top + shift, paint);
        }

    }

    protected void onDraw(Canvas canvas) {
        rect.set(0f, 0f, canvas.getWidth(), canvas.getHeight());
        drawGridWithShadow(canvas, rect);
    }

    public void drawGridWithShadow(Canvas canvas, RectF rect) {
        // The light pass is drawn last so it sits on top of the dark one; afterwards the paint
        // keeps the light settings.
        paint.setStrokeWidth(gridStrokeWidthDark);
        paint.setColor(gridColorDark);
        drawGrid(canvas, rect);
        paint.setStrokeWidth(gridStrokeWidthLight);
        paint.setColor(gridColorLight);
        drawGrid(canvas, rect);
    }
}
