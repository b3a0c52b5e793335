package pic.photoeditor.collagemaker.Utils.photo_utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Helpers for quads kept as four points in the order top-left, top-right, bottom-right,
 * bottom-left. Crop data is a quad in unit coordinates, where the whole image is the square from
 * (0, 0) to (1, 1).
 */
public class UtilsRect {

    public static PointF[] createStartRect10() {
        return rectToPoints(new RectF(0, 0, 1, 1));
    }

    public static PointF[] rectToPoints(RectF rect) {
        return new PointF[]{
                new PointF(rect.left, rect.top),
                new PointF(rect.right, rect.top),
                new PointF(rect.right, rect.bottom),
                new PointF(rect.left, rect.bottom)};
    }

    /**
     * A deep copy; null stays null, and so does each null point.
     */
    public static PointF[] clonePoints(PointF[] points) {
        if (points == null) {
            return null;
        }
        PointF[] result = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            result[i] = points[i] == null ? null : new PointF(points[i].x, points[i].y);
        }
        return result;
    }

    /**
     * The matrix that carries the four points of from onto the four points of to, perspective
     * included. The matrix is worked out here rather than by Matrix.setPolyToPoly, so the values
     * are the same on every host. Points on one line give the identity matrix.
     */
    public static Matrix getMatrixPolyToPoly(PointF[] from, PointF[] to) {
        // Unknowns a..h of u = (a x + b y + c) / (g x + h y + 1), v = (d x + e y + f) / (g x + h y + 1),
        // two rows per point pair.
        double[][] rows = new double[8][9];
        for (int i = 0; i < 4; i++) {
            double x = from[i].x, y = from[i].y, u = to[i].x, v = to[i].y;
            rows[2 * i] = new double[]{x, y, 1, 0, 0, 0, -x * u, -y * u, u};
            rows[2 * i + 1] = new double[]{0, 0, 0, x, y, 1, -x * v, -y * v, v};
        }
        double[] solution = solve(rows);
        Matrix matrix = new Matrix();
        if (solution != null) {
            float[] values = new float[9];
            for (int i = 0; i < 8; i++) {
                values[i] = (float) solution[i];
            }
            values[8] = 1;
            matrix.setValues(values);
        }
        return matrix;
    }

    /**
     * Maps each point through the matrix into a new array, as Matrix.mapPoints does, perspective
     * included.
     */
    public static PointF[] applayMatrixToPoints(PointF[] points, Matrix matrix) {
        float[] m = new float[9];
        matrix.getValues(m);
        PointF[] result = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            float x = points[i].x, y = points[i].y;
            float w = m[Matrix.MPERSP_0] * x + m[Matrix.MPERSP_1] * y + m[Matrix.MPERSP_2];
            result[i] = new PointF(
                    (m[Matrix.MSCALE_X] * x + m[Matrix.MSKEW_X] * y + m[Matrix.MTRANS_X]) / w,
                    (m[Matrix.MSKEW_Y] * x + m[Matrix.MSCALE_Y] * y + m[Matrix.MTRANS_Y]) / w);
        }
        return result;
    }

    public static double distance(PointF p1, PointF p2) {
        return Math.hypot(p2.x - p1.x, p2.y - p1.y);
    }

    /**
     * The unit quad stretched to a width by height image.
     */
    public static PointF[] getScaled(PointF[] points, int width, int height) {
        PointF[] result = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            result[i] = new PointF(points[i].x * width, points[i].y * height);
        }
        return result;
    }

    /**
     * The smallest upright rect holding every point.
     */
    public static RectF getExternalRect(PointF[] points) {
        RectF rect = new RectF(points[0].x, points[0].y, points[0].x, points[0].y);
        for (PointF point : points) {
            rect.union(point.x, point.y);
        }
        return rect;
    }

    /**
     * Cuts the unit quad out of the bitmap and straightens it into a new bitmap whose width is the
     * length of the top edge and whose height is the length of the left edge. The source bitmap is
     * left as it is.
     */
    public static Bitmap cropBitmap(PointF[] points, Bitmap bitmap) {
        PointF[] quad = getScaled(points, bitmap.getWidth(), bitmap.getHeight());
        int width = Math.max(1, (int) Math.round(distance(quad[0], quad[1])));
        int height = Math.max(1, (int) Math.round(distance(quad[0], quad[3])));
        Matrix matrix = getMatrixPolyToPoly(quad, rectToPoints(new RectF(0, 0, width, height)));
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Gaussian elimination with partial pivoting on an augmented n x (n + 1) system; null when
     * the system has no single solution.
     */
    private static double[] solve(double[][] rows) {
        int n = rows.length;
        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int r = col + 1; r < n; r++) {
                if (Math.abs(rows[r][col]) > Math.abs(rows[pivot][col])) pivot = r;
            }
            if (Math.abs(rows[pivot][col]) < 1e-12) {
                return null;
            }
            double[] swap = rows[col];
            rows[col] = rows[pivot];
            rows[pivot] = swap;
            for (int r = 0; r < n; r++) {
                if (r == col) continue;
                double factor = rows[r][col] / rows[col][col];
                for (int c = col; c <= n; c++) {
                    rows[r][c] -= factor * rows[col][c];
                }
            }
        }
        double[] solution = new double[n];
        for (int i = 0; i < n; i++) {
            solution[i] = rows[i][n] / rows[i][i];
        }
        return solution;
    }
}
