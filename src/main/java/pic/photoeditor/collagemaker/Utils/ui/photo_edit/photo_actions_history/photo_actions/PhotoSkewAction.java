/*
 * Draws a photo through a stored perspective or rotation matrix onto a white copy of itself.
 * setResultMatrix normalizes the matrix by the reference rectangle's size and keeps its nine
 * values, because the Matrix field is transient. applyWithOOM rebuilds the matrix from those
 * values and scales it back to the current bitmap's pixels. setTransformRotation records corner
 * pairs, which applyTransform then maps through the caller's points.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import pic.photoeditor.collagemaker.Utils.photo_utils.UtilsRect;

public class PhotoSkewAction extends PhotoBaseAction {
    private RectF bitmapRect = new RectF(0f, 0f, 1f, 1f);
    private PointF[] from = new PointF[4];
    private PointF[] to = new PointF[4];
    private transient Matrix matrix = new Matrix();
    private float[] matrixValues = new float[9];//buffer for Matrix.getValues()


    public PhotoSkewAction() {
    }

    @Override
    public PointF[] applyTransform(PointF[] points) {
        // The transformed corners in to move through the map that sends from onto points.
        PointF[] pointsResult = UtilsRect.applayMatrixToPoints(to, UtilsRect.getMatrixPolyToPoly(from, points));
        return UtilsRect.clonePoints(pointsResult);
    }

    public void setTransformRotation(Matrix m, RectF bitmapRectTransform) {
        from = UtilsRect.rectToPoints(bitmapRectTransform);
        to = UtilsRect.applayMatrixToPoints(from, m);
    }

    public void setResultMatrix(Matrix matrix, RectF bitmapRect) {
        Matrix resultMatrix = new Matrix(matrix);
        // Dividing by the rectangle size makes the matrix resolution independent. With width 1000,
        // a 100-pixel translation becomes 0.1, and applyWithOOM turns it into 200 pixels on a
        // 2000-pixel-wide bitmap.
        resultMatrix.postScale(1f / bitmapRect.width(), 1f / bitmapRect.height());
        float[] matrixValues = new float[9];
        resultMatrix.getValues(matrixValues);
        this.matrix = resultMatrix;
        this.matrixValues = matrixValues;
        this.bitmapRect = bitmapRect;
    }

    @Override
    protected Bitmap applyWithOOM(Bitmap bitmap) throws OutOfMemoryError {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // White fills whatever the transformed photo does not cover.
        canvas.drawColor(Color.WHITE);
        Matrix resultMatrix = new Matrix();
        resultMatrix.setValues(matrixValues);
        resultMatrix.postScale(bitmap.getWidth(), bitmap.getHeight());
        canvas.concat(resultMatrix);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bitmapRect, paint);
        return result;
    }
}
