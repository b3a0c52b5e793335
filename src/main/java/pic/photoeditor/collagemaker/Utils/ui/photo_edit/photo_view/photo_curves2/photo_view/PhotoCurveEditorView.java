/*
 * Hosts the curves editor as a View: it owns a model shared by a controller and a drawer, turns
 * touches into 0..1 curve coordinates for the controller and redraws when the controller reports a
 * change. Before each draw it pushes its size, paddings, section count, aspect ratio and line
 * color into the drawer. onMeasure fits the view into the parent at a fixed aspect ratio, and an
 * optional listener receives the model after each change.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves2.photo_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import pic.photoeditor.collagemaker.R;

public class PhotoCurveEditorView extends View {

    /**
     * The controller/model/drawer objects.
     */
    private PhotoCurveController curveController;
    private PhotoCurveModel curveModel;
    private PhotoCurveDrawer curveDrawer;
    private OnCurveChangeListener listener;

    private float aspectRation;
    /**
     * Indexed by sectionsPosition in step with sections, so each section mode has its own icon.
     */
    private int[] iconsList = {
            R.drawable.edit_tool_mask_greed_on,
            R.drawable.edit_tool_mask_greed_off
    };

    private int lineColor = Color.parseColor("#ffffffff");

    /**
     * Section modes cycled by switchSectionsCount: 5 shows five labelled sections, and 1 hides the
     * view.
     */
    private int[] sections = {5, 1};
    private int sectionsPosition = 0;

    public PhotoCurveEditorView(Context context) {
        super(context);
        this.init();
    }

    public PhotoCurveEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }


    public PhotoCurveEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    public PhotoCurveEditorView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.init();
    }

    public void setCurveController(PhotoCurveController curveController) {
        this.curveController = curveController;
    }

    /**
     * The drawer passed in keeps the model it was built with until a later setModel call updates
     * it.
     */
    public void setCurveDrawer(PhotoCurveDrawer curveDrawer) {
        this.curveDrawer = curveDrawer;
    }

    public float getAspectRation() {
        return aspectRation;
    }

    public int getIconResId() {
        return iconsList[sectionsPosition];
    }


    public PhotoCurveModel getModel() {
        return curveModel;
    }

    public void setAspectRation(float aspectRation) {
        this.aspectRation = aspectRation;
    }

    /**
     * Advances to the next mode, wrapping to 0 after the last, then requests a redraw and updates
     * visibility for the new mode.
     */
    public void switchSectionsCount() {
        sectionsPosition++;

        if (sectionsPosition >= sections.length)
            sectionsPosition = 0;

        invalidate();
        updateSectionsCount();
    }

    /**
     * A count of 1 sets the view GONE; any other count makes it VISIBLE.
     */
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

        // Drawer settings are refreshed on every frame, so changes made through the view take
        // effect on the next draw.
        this.curveDrawer.setSectionCount(sections[sectionsPosition]);
        this.curveDrawer.setViewWidth(this.getWidth());
        this.curveDrawer.setViewHeight(this.getHeight());
        this.curveDrawer.setPaddingTop(this.getPaddingTop());
        this.curveDrawer.setPaddingBottom(this.getPaddingBottom());
        this.curveDrawer.setPaddingLeft(this.getPaddingLeft());
        this.curveDrawer.setPaddingRight(this.getPaddingRight());
        this.curveDrawer.setAspectRation(aspectRation);
        this.curveDrawer.setLineColor(lineColor);

        this.curveDrawer.draw(canvas);
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * The controller and the drawer are built on the same model instance, so the edits made by the
     * controller are what the drawer renders.
     */
    private void init() {
        this.curveModel = new PhotoCurveModel();
        this.curveController = new PhotoCurveController(this.curveModel);
        this.curveDrawer = new PhotoCurveDrawer(this.curveModel, getContext());
    }

    /**
     * Uses the full parent size on one axis and derives the other from aspectRation, rounded to
     * the nearest pixel. With a 1000x800 parent and a ratio of 1.5, the desired width is 1200,
     * which does not fit, so the height becomes 667 and the view measures 1000x667. With the
     * default ratio of 0 the desired width is 0, so any positive parent width is reduced to 0.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        int desiredWidth = (int) (parentHeight * aspectRation + 0.5);
        int desiredHeight = (int) (parentWidth / aspectRation + 0.5);

        int width = parentWidth;
        int height = parentHeight;
        if (parentWidth > desiredWidth) {
            width = desiredWidth;
        } else {
            height = desiredHeight;
        }

        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event always reaches View's own handling first.
        super.onTouchEvent(event);
        if (event == null) {
            return true;
        }

        float width = (float) this.getWidth();
        float height = (float) this.getHeight();

        // Inverts the drawer's conversions: with width 400 and no padding, a touch at 100 gives x
        // 0.25; touches outside the padded area give values below 0 or above 1.
        float x = (event.getX() - this.getPaddingLeft()) / (width - this.getPaddingLeft() - this.getPaddingRight());
        float y = 1f - (event.getY() - this.getPaddingTop()) / (height - this.getPaddingTop() - this.getPaddingBottom());

        // The controller's answer is returned to the framework as the touch result, and only a
        // change triggers a redraw and notification.
        boolean curveChanged = this.curveController.onTouch(x, y, event.getAction());
        if (!curveChanged) {
            return curveChanged;
        }

        this.notifyUpdate();
        return curveChanged;
    }

    /**
     * Redraws, then reports the model only when a listener is set and the curve line list is not
     * null.
     */
    private void notifyUpdate() {
        this.invalidate();

        if (this.listener != null && curveModel != null && this.curveModel.getCurveLinePoints() != null) {
            this.listener.onCurveChanged(this.curveModel);
        }
    }

    public void setOnCurveChangeListener(OnCurveChangeListener listener) {
        this.listener = listener;
    }


    /**
     * Replaces the model in all three collaborators so that they keep sharing one instance.
     */
    public void setModel(PhotoCurveModel model) {
        this.curveModel = model;
        this.curveController.setModel(model);
        this.curveDrawer.setModel(model);
    }

    public interface OnCurveChangeListener {

        void onCurveChanged(PhotoCurveModel curveModel);
    }
}
