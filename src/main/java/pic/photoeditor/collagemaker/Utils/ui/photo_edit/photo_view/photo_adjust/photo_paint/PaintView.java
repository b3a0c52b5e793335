/*
 * Shows a bitmap whose drawing and touch handling are handed to a swappable PaintController, with
 * a PhotoLoupeView kept in step. Construction adds the loupe to the hosting PhotoEditActivity's
 * main layout and installs a PhotoLinePaintController, and detaching removes the loupe again.
 * invalidate and setVisibility are passed on to the loupe, and onDraw gives the bitmap and
 * getImageMatrix to the controller, which can fold in a PhotoMatrixControllerBaseLight transform.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;

public class PaintView extends ImageView {
    private PaintController paintController;
    private PhotoLoupeView loupeView;

    @Override
    public Matrix getImageMatrix() {
        // Without a controller matrix and external rect, the plain ImageView matrix is used.
        // Otherwise the image-to-view matrix is followed by a map from the view rect onto the
        // external rect, then the controller matrix applied between two vertical flips about the
        // origin, and finally a map from the external rect back onto the view.
        if (matrixController != null && matrixController.getMatrix() != null && matrixController.getExternalRect() != null) {

            Matrix inverseMatrix = new Matrix();
            RectF from = new RectF(0, 0, getWidth(), getHeight());
            inverseMatrix.setRectToRect(from, matrixController.getExternalRect(), Matrix.ScaleToFit.FILL);

            Matrix forwardMatrix = new Matrix();
            forwardMatrix.setRectToRect(matrixController.getExternalRect(), from, Matrix.ScaleToFit.FILL);

            Matrix matrix = new Matrix(super.getImageMatrix());
            matrix.postConcat(inverseMatrix);
            matrix.postScale(1, -1);
            matrix.postConcat(matrixController.getMatrix());
            matrix.postScale(1, -1);
            matrix.postConcat(forwardMatrix);
            return matrix;

        }
        return super.getImageMatrix();
    }

    public void setMatrixController(PhotoMatrixControllerBaseLight matrixController) {
        this.matrixController = matrixController;
    }

    private PhotoMatrixControllerBaseLight matrixController;

    public PaintView(Context context) {
        super(context);
        init();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The context must be a PhotoEditActivity; the loupe added in init is taken back out of
        // its main layout.
        super.onDetachedFromWindow();
        ((PhotoEditActivity) getContext()).getMainLayout().removeView(loupeView);
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PaintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public PaintController getPaintController() {
        return paintController;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // loupeView stays null until init runs after the superclass constructor, so calls made
        // before then skip the loupe.
        if (loupeView != null)
            loupeView.invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (loupeView != null)
            loupeView.setVisibility(visibility);
    }

    private void init() {
        // The loupe is added to the activity's main layout, filling it, rather than to this view.
        loupeView = new PhotoLoupeView(getContext());
        loupeView.setPaintView(this);
        ((PhotoEditActivity) getContext()).getMainLayout().addView(loupeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        switchPaintController(new PhotoLinePaintController());
        if (Build.VERSION.SDK_INT >= 11)
            setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void switchPaintController(PaintController controller) {
        // The old controller is recycled before the new one is wired to this view and initialised;
        // a PhotoBasePaintController also gets a reference back to this view.
        if (paintController != null)
            paintController.recycle();
        if (controller instanceof PhotoBasePaintController)
            ((PhotoBasePaintController) controller).setPaintView(this);
        paintController = controller;
        paintController.init(getContext());
        invalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        paintController.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, and the controller always receives the event too, whether or not the
        // ImageView consumed it.
        boolean handled = super.onTouchEvent(event);
        boolean handledByController = paintController != null && paintController.onTouchEvent(event, this);
        return handled || handledByController;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the image appears only through the controller, and only
        // for a BitmapDrawable whose bitmap is present and not recycled.
        if (getImageMatrix() != null && getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            if (bitmap != null && !bitmap.isRecycled() && paintController != null) {
                paintController.draw(canvas, bitmap, getImageMatrix());
                new RectF(0, 0, 100, 100);
            }
        }
    }
}
