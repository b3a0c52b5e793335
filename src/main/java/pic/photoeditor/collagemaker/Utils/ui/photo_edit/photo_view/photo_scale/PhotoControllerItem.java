package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One sticker on the board. Each kind draws its content into its own rect (getInitRect, the
 * natural size of the content); matrix then places that rect in bitmap coordinates. A new item
 * has an identity matrix, so it draws at its natural size at the origin. view may be null when
 * the item is only drawn into a bitmap.
 */
public abstract class PhotoControllerItem {

    protected final Context context;
    protected final PhotoImageViewRotate view;
    protected final Matrix matrix = new Matrix();
    /**
     * -1 keeps the content's own colours.
     */
    protected int color = -1;

    protected PhotoControllerItem(Context context, PhotoImageViewRotate view) {
        this.context = context;
        this.view = view;
    }

    public abstract RectF getInitRect();

    protected abstract void drawItem(Canvas canvas);

    /**
     * A new item of the same kind and content, with a copy of this item's matrix.
     */
    public abstract PhotoControllerItem duplicate();

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawItem(canvas);
        canvas.restore();
    }

    public void setColor(int color) {
        this.color = color;
        if (view != null) {
            view.invalidate();
        }
    }

    public int getColor() {
        return color;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void rotateCenter(float degrees) {
        PointF center = getCenter();
        matrix.postRotate(degrees, center.x, center.y);
    }

    public void scaleCenter(float scale) {
        PointF center = getCenter();
        matrix.postScale(scale, scale, center.x, center.y);
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    /**
     * Centre of the item in bitmap coordinates.
     */
    public PointF getCenter() {
        RectF rect = getInitRect();
        float[] center = new float[]{rect.centerX(), rect.centerY()};
        matrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    /**
     * The four corners in bitmap coordinates: top-left, top-right, bottom-right, bottom-left.
     */
    public float[] getPoints() {
        RectF rect = getInitRect();
        float[] points = new float[]{rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom};
        matrix.mapPoints(points);
        return points;
    }

    /**
     * Hit test with a point in bitmap coordinates.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = new float[]{x, y};
        inverse.mapPoints(point);
        return getInitRect().contains(point[0], point[1]);
    }
}
