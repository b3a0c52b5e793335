/*
 * A View version of the same grid overlay, covering its whole area with 1, 3, 6 or 12 cells per
 * side. It starts empty, at 1 cell. switchSectionsCount advances the step and invalidates, so the
 * next onDraw uses the new count. getIconResId reports the matching toggle icon. Each draw makes a
 * wide dark pass and then a narrow light pass.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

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

public class PhotoGreedViewSkew  extends View {
    private int[] iconsList;
    private int[] sections;
    private RectF rect;
    private Paint paint;
    private float shift;
    private int sectionsPosition;
    private int gridColorDark;
    private int gridColorLight;
    private float gridStrokeWidthDark;
    private float gridStrokeWidthLight;

    public PhotoGreedViewSkew(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    public PhotoGreedViewSkew(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public PhotoGreedViewSkew(Context context){
        super(context);
        init();
    }

    public int getIconResId(){
        return iconsList[sectionsPosition];
    }

    /**
     * Wraps from the last entry back to 3 cells. The invalidate call is what makes the change
     * visible.
     */
    public void switchSectionsCount(){
        sectionsPosition++;
        if(sectionsPosition >= sections.length){
            sectionsPosition = 0;
        }
        invalidate();
    }

    public void drawGrid(Canvas canvas, RectF rect) {
        // Lines are spaced evenly in floating point. On a 600-pixel-wide view with vs = 12, the 11
        // vertical lines fall every 50 pixels.
        int vs = sections[sectionsPosition];
        for (int i = 1; i < vs; i++) {
            shift = rect.width() * i / vs;
            canvas.drawLine(rect.left + shift, rect.top, rect.left + shift, rect.bottom, paint);
        }
        for (int i = 1; i < vs; i++) {
            shift = rect.height() * i / vs;
            canvas.drawLine(rect.left, rect.top + shift, rect.right, rect.top + shift, paint);
        }

    }

    private void init() {
        iconsList = new int[]{
            R.drawable.edit_tool_mask_greed_on,
            R.drawable.edit_tool_mask_greed_on,
            R.drawable.edit_tool_mask_greed_on,
            R.drawable.edit_tool_mask_greed_off,
        };

        // Index 3 holds one section, so no lines are drawn until the first switch.
        sectionsPosition = iconsList.length - 1;
        gridColorDark = Color.argb(51, 0, 0 ,0);
        gridColorLight = Color.argb(102, 255,255,255);
        gridStrokeWidthDark = Utils.dpToPx(2.5f, getContext());
        gridStrokeWidthLight= Utils.dpToPx(1.5f, getContext());

        // setLayerType exists only from API 11, hence the version check; from there on, this view
        // draws into a software layer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        paint = new Paint();
        sections = new int[]{
            3,
            6,
            12,
            1,
        };
        rect = new RectF();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(178, 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid spans the full canvas. The stroke widths are the dp values converted in init.
        rect.set(0f, 0f, (float) canvas.getWidth(), canvas.getHeight());

        paint.setStrokeWidth(gridStrokeWidthDark);
        paint.setColor(gridColorDark);
        drawGrid(canvas, rect);
        paint.setStrokeWidth(gridStrokeWidthLight);
        paint.setColor(gridColorLight);
        drawGrid(canvas, rect);

        super.onDraw(canvas);
    }

}
