/*
 * Hosts the tone-curve editor as a square Android View that owns one model shared by a controller
 * and a drawer. Touches are converted from pixels into clamped 0..1 curve coordinates with Y
 * pointing up and passed to the controller. When the controller accepts a touch, the view redraws
 * and reports the model to the listener. Before each draw the view hands padding, size and grid
 * section count to the drawer. switchSectionsCount cycles through grid densities, and the setting
 * with count 1 hides the view.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves.photo_view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import pic.photoeditor.collagemaker.R;

public class PhotoCurveEditorView extends View {
    private PhotoCurveModel curveModel;
    private PhotoCurveController curveController;
    private PhotoCurveDrawer curveDrawer;
    private OnCurveChangeListener listener;

    /**
     * Parallel to sections: the icon at the same index stands for that grid setting.
     */
    private int[] iconsList = {R.drawable.edit_tool_mask_greed_on, R.drawable.edit_tool_mask_greed_on, R.drawable.edit_tool_mask_greed_on, R.drawable.edit_tool_mask_greed_off};
    /**
     * Grid section counts, cycled in the order 3, 6, 12, 1 and back to 3. A count of 1 hides the
     * whole view instead of drawing a grid.
     */
    private int[] sections = {3, 6, 12, 1};
    private int sectionsPosition = 0;

    public PhotoCurveEditorView(Context p_Context) {
        super(p_Context);
        init();
    }

    public PhotoCurveEditorView(Context p_Context, AttributeSet attrs) {
        super(p_Context, attrs);
        init();
    }

    public PhotoCurveEditorView(Context p_Context, AttributeSet attrs, int defStyleAttr) {
        super(p_Context, attrs, defStyleAttr);
        init();
    }

    public PhotoCurveEditorView(Context p_Context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(p_Context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public int getIconResId() {
        return iconsList[sectionsPosition];
    }

    public PhotoCurveModel getModel() {
        return curveModel;
    }

    public void switchSectionsCount() {
        sectionsPosition++;
        if (sectionsPosition >= sections.length) {
            sectionsPosition = 0;
        }
        invalidate();
        updateSectionsCount();
    }

    public void updateSectionsCount() {
        if (sections[sectionsPosition] == 1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        curveDrawer.setSectionCount(sections[sectionsPosition]);
        curveDrawer.setViewWidth(getWidth());
        curveDrawer.setViewHeight(getHeight());
        curveDrawer.setPaddingTop(getPaddingTop());
        curveDrawer.setPaddingBottom(getPaddingBottom());
        curveDrawer.setPaddingLeft(getPaddingLeft());
        curveDrawer.setPaddingRight(getPaddingRight());
        curveDrawer.draw(canvas);
    }

    /**
     * The controller and drawer get the same model instance, so edits made by touches show up on
     * the next draw without any copying.
     */
    private void init() {
        curveModel = new PhotoCurveModel();
        curveController = new PhotoCurveController(curveModel);
        curveDrawer = new PhotoCurveDrawer(curveModel, getContext());
    }

    @Override
    public void onMeasure(int p_WidthMeasureSpec, int p_HeightMeasureSpec) {
        int usedWidth = View.MeasureSpec.getSize(p_WidthMeasureSpec);
        int usedHeight = View.MeasureSpec.getSize(p_HeightMeasureSpec);

        int width;
        int height;
        int finalDimen;

        // The measured side is the smaller of the offered width and height, so 1080 × 700 becomes
        // 700 × 700; EXACTLY specs force that size.
        int calcDimen = (int) (1 * usedHeight * 1.0f + 0.5);
        //keep the view square, limited by the smaller side
        if (usedWidth > calcDimen) {
            finalDimen = calcDimen;
        } else {
            finalDimen = (int) (usedWidth * (1 / (float) 1) + 0.5);
        }

        height = finalDimen;
        width = finalDimen;
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event == null) {
            return true;
        }

        // Pixels become 0..1 within the padded box, Y is flipped, and both are clamped, so a drag
        // outside the box pins the point to the nearest edge. With a 300 px width and 10 px
        // padding, x = 150 maps to 140 / 280 = 0.5.
        float x = (event.getX() - getPaddingLeft()) / (getWidth() - getPaddingLeft() - getPaddingRight());
        float y = (event.getY() - getPaddingTop()) / (getHeight() - getPaddingTop() - getPaddingBottom());
        int act = event.getAction();
        boolean result = curveController.onTouch(Math.min(1, Math.max(0, x)), Math.min(1, Math.max(0, 1 - y)), act);
        // A false result from the controller skips the redraw and the listener call.
        if (!result) {
            return result;
        }
        notifyUpdate();
        return result;
    }

    private void notifyUpdate() {
        invalidate();
        if (listener != null && curveModel != null && curveModel.getCurveLinePoints() != null)
            listener.onCurveChanged(curveModel);
    }

    public void setOnCurveChangeListener(OnCurveChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The controller recomputes the curve line for the new model inside its setModel.
     */
    public void setModel(PhotoCurveModel model) {
        this.curveModel = model;
        curveController.setModel(curveModel);
        curveDrawer.setModel(curveModel);
    }

    public interface OnCurveChangeListener {
        void onCurveChanged(PhotoCurveModel model);
    }
}
