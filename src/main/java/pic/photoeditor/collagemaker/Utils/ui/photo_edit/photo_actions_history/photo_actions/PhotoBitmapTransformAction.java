/*
 * Geometric edit (matrix, rect-to-rect or 90-degree rotation) described by two corner quads: from
 * holds the source rectangle's corners and to holds where they end up. One of the three setters
 * must fill both quads before use. applyWithOOM crops the bitmap to the target quad, and
 * applyTransform maps a caller's quad through the same edit.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import pic.photoeditor.collagemaker.Utils.photo_utils.UtilsRect;

public class PhotoBitmapTransformAction extends PhotoBaseAction {

    private PointF[] from = new PointF[4];
    private PointF[] to = new PointF[4];

    @Override
    public PointF[] applyTransform(PointF[] points) {

        // The matrix maps from onto the given points; pushing to through it expresses the edit's
        // result in the caller's coordinates.
        Matrix matrix = UtilsRect.getMatrixPolyToPoly(from, points);
        PointF[] result = UtilsRect.applayMatrixToPoints(to, matrix);
        return UtilsRect.clonePoints(result);
    }

    public void setMatrix(Matrix transform, RectF sizes) {
        from = UtilsRect.rectToPoints(sizes);
        to = UtilsRect.applayMatrixToPoints(from, transform);
    }

    public void setRectToRect(RectF from, RectF to) {
        this.from = UtilsRect.rectToPoints(from);
        this.to = UtilsRect.rectToPoints(to);
    }

    /**
     * The corner order is shifted by one place, so to[0] takes the old to[3] and each other corner
     * moves up one index; polygon mapping then turns the image by a quarter turn.
     */
    public void setRotate90(RectF sizes) {
        this.from = UtilsRect.rectToPoints(sizes);
        this.to = UtilsRect.rectToPoints(sizes);

        PointF buffer = this.to[3];
        this.to[3] = this.to[2];
        this.to[2] = this.to[1];
        this.to[1] = this.to[0];
        this.to[0] = buffer;
    }

    @Override
    protected Bitmap applyWithOOM(Bitmap bitmap) throws OutOfMemoryError {
        // Maps to into the coordinate space of the createStartRect10 quad before cropping, so the
        // crop does not depend on the bitmap's pixel size.
        Matrix matrixFrom = UtilsRect.getMatrixPolyToPoly(from, UtilsRect.createStartRect10());
        PointF[] result = UtilsRect.applayMatrixToPoints(to, matrixFrom);
        return UtilsRect.cropBitmap(result, bitmap);
    }
}
