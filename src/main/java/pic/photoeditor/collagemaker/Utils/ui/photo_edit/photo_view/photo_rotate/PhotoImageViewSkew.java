/*
 * Draws a bitmap fitted and centred inside the view with a margin of one eighth of the smaller
 * side, then transformed further by a matrix supplied through setImageMatrixSkew. onDraw replaces
 * ImageView's own drawing. drawBitmap applies the fit matrix and then the supplied matrix.
 * drawGrid dims everything outside the fitted rectangle, lets an optional PhotoGreedDrawer draw
 * its grid, and outlines the rectangle. The overlay uses only the fit matrix, so it stays on the
 * unskewed image bounds while the picture under it moves.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoImageViewSkew extends ImageView {

    private Paint paint = new Paint();
    private Matrix matrix;
    private PhotoGreedDrawer greedDrawer;
    private PhotoSkewViewFragment skewViewFragment;

    public PhotoImageViewSkew(Context context) {
        super(context);
        init();
    }

    public PhotoImageViewSkew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoImageViewSkew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PhotoImageViewSkew(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public Bitmap getBitmap() {
        if (getDrawable() == null) return null;
        if (!(getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        if (bitmap == null) return null;
        if (bitmap.isRecycled()) return null;
        return bitmap;
    }

    /**
     * Bitmap bounds in its own pixels; with no usable bitmap it returns a 1x1 rectangle so that
     * setRectToRect still has a non-empty source.
     */
    public RectF getBitmapRect() {
        if (getDrawable() == null) return new RectF(0, 0, 1, 1);
        if (!(getDrawable() instanceof BitmapDrawable)) return new RectF(0, 0, 1, 1);
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        if (bitmap == null) return new RectF(0, 0, 1, 1);
        if (bitmap.isRecycled()) return new RectF(0, 0, 1, 1);
        return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void setGreedDrawer(PhotoGreedDrawer greedDrawer) {
        this.greedDrawer = greedDrawer;
    }

    public void setImageMatrixSkew(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setThis(PhotoSkewViewFragment skewViewFragment) {
        this.skewViewFragment = skewViewFragment;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBitmap(canvas);
        drawGrid(canvas);
    }

    private void drawBitmap(Canvas canvas) {
        if (getDrawable() == null) return;
        canvas.save();
        // Order matters: concat premultiplies, so the supplied matrix acts on bitmap coordinates
        // first and the fit matrix then places the result in the view.
        canvas.concat(getInitMatrix());
        canvas.concat(matrix);
        // Bounds at the intrinsic size make the drawable paint in bitmap pixels, which is the
        // space both matrices expect.
        getDrawable().setBounds(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getDrawable().draw(canvas);
        canvas.restore();
    }

    private Matrix getInitMatrix() {
        RectF srcRect = getBitmapRect();
        // Example: in an 800x1000 view the padding is min(100, 125) = 100, so a 1200x800 bitmap is
        // scaled by 0.5 to 600x400 and centred at (100, 300)-(700, 700).
        int padding = Math.min(getWidth() / 8, getHeight() / 8);
        RectF dstRect = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        Matrix matrixInit = new Matrix();
        matrixInit.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        return matrixInit;
    }

    private void drawGrid(Canvas canvas) {
        canvas.save();

        RectF rectBorder = getBitmapRect();
        // Maps the bitmap bounds to their on-screen position without the skew matrix.
        getInitMatrix().mapRect(rectBorder);

        // darken everything outside the image bounds
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#7f000000"));
        // The left and right strips span the full height, and the top and bottom strips fill only
        // the space between them, so no area is dimmed twice.
        canvas.drawRect(0, 0, (int) rectBorder.left, canvas.getHeight(), paint);
        canvas.drawRect((int) rectBorder.right, 0, canvas.getWidth(), canvas.getHeight(), paint);
        canvas.drawRect((int) rectBorder.left, 0, (int) rectBorder.right, (int) rectBorder.top, paint);
        canvas.drawRect((int) rectBorder.left, (int) rectBorder.bottom, (int) rectBorder.right, canvas.getHeight(), paint);

        if (greedDrawer != null) {
            greedDrawer.drawGridWithShadow(canvas, rectBorder);
        }

        // paint keeps the settings from init, so the outline uses the 5 px stroke width while
        // style and color are reset here on every draw.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rectBorder, paint);
        canvas.restore();
    }

    private void drawRect(Canvas canvas) {
        canvas.save();
        Matrix matrixInit = getInitMatrix();
        canvas.concat(matrixInit);
        canvas.drawRect(getBitmapRect(), paint);
        canvas.restore();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
    }
}
