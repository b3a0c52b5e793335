/*
 * Paints an impressionistic copy of a bitmap onto a new blank ARGB_8888 bitmap of the same size.
 * exec runs MAX_ITERATIONS steps. Each step takes a random pixel's colour and draws a chain of
 * circles in it, walking to the unvisited neighbour closest to that colour. Subclasses override
 * updateImage to receive the canvas every tenth step. cancel makes exec recycle the canvas and
 * stop.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class PhotoDrawProcess {
    private Bitmap bitmapOrig;
    private Bitmap bitmapCanvas;
    private Canvas canvas;
    private Paint paint = new Paint();

    private boolean isCanceled = false;
    public final static int MAX_ITERATIONS = 10000;

    public PhotoDrawProcess(Bitmap bitmap) {
        bitmapOrig = bitmap;
        bitmapCanvas = Bitmap.createBitmap(bitmapOrig.getWidth(), bitmapOrig.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmapCanvas);
    }

    /**
     * Cancel is checked only between steps, and afterwards getResult returns a recycled bitmap.
     * Updates go out at i = 0, 10, ..., 9990, so the last nine steps are drawn but never passed to
     * updateImage.
     */
    public void exec() {
        for (int i = 0; i < MAX_ITERATIONS; i++) {
            if (isCanceled) {
                recycleAll();
                return;
            }
            doStep(i);
            if (i % 10 == 0) {
                updateImage(bitmapCanvas);
            }
        }
    }

    /**
     * Weighted RGB distance in which the red and blue weights depend on the mean red level. It is
     * 0 for equal colours and about 764.8 for black against white (rmean 127, each difference
     * 255).
     */
    public static double colourDistance(int c1, int c2) {
        long rmean = ((long) Color.red(c1) + (long) Color.red(c2)) / 2;
        long r = (long) Color.red(c1) - (long) Color.red(c2);
        long g = (long) Color.green(c1) - (long) Color.green(c2);
        long b = (long) Color.blue(c1) - (long) Color.blue(c2);
        return Math.sqrt((((512 + rmean) * r * r) >> 8) + 4 * g * g + (((767 - rmean) * b * b) >> 8));
    }

    /**
     * Linear scan, so a chain of n circles costs O(n²) lookups. A null or empty list gives false,
     * and null entries are skipped.
     */
    public static boolean isContains(List<Point> points, int x, int y) {
        if (points == null || points.size() <= 0)
            return false;
        for (Point point : points) {
            if (point == null)
                continue;
            if (point.x == x & point.y == y)
                return true;
        }
        return false;
    }

    public void updateImage(Bitmap bitmapCanvas) { }

    public Bitmap getResult() {
        return bitmapCanvas;
    }

    private void recycleAll() {
        if (bitmapCanvas != null)
            bitmapCanvas.recycle();
    }

    /**
     * dd falls from 1 towards 0 as the eighth root of i/MAX_ITERATIONS grows, so circles shrink
     * fast early. For a 1000-pixel side the radius is 100 at i = 0, 43 at i = 100 and 8 at i =
     * 5000, and never below 1.
     */
    private void doStep(int i) {
        double dd = 1.0 - Math.sqrt(Math.sqrt(Math.sqrt(i * 1.0 / MAX_ITERATIONS)));

        int size = Math.max(bitmapOrig.getWidth(), bitmapOrig.getHeight());

        int x = (int) (Math.random() * bitmapOrig.getWidth());
        int y = (int) (Math.random() * bitmapOrig.getHeight());
        int color = bitmapOrig.getPixel(x, y);
        paint.setColor(color);
        Point p1 = new Point(x, y);
        List<Point> list = new ArrayList<>();

        // Each chain has size/40 circles, e.g. 25 for a 1000-pixel side, and none when both sides
        // are under 40.
        for (int j = 0; j < size / 40; j++) {
            list.add(p1);
            canvas.drawCircle(x, y, Math.max(1, (int) (size / 10 * dd)), paint);
            p1 = getNextPoint(x, y, list, color);
            x = p1.x;
            y = p1.y;
        }
    }

    /**
     * Checks only left, right and the three pixels below, so a chain never moves up. Each
     * candidate is compared with the seed colour. If no neighbour is usable, it returns the same
     * point, and the next circle lands on the same spot.
     */
    private Point getNextPoint(int x, int y, List<Point> list, int color) {
        int color1 = bitmapOrig.getPixel(x, y);
        double minDistance = Double.MAX_VALUE;
        int xRes = x;
        int yRes = y;

        for (int i = -1; i <= 1; i++) {
            for (int j = 0; j <= 1; j++) {
                if (i == 0 && j == 0)
                    continue;
                int nx = x + i, ny = y + j;
                if (nx < 0 || ny < 0 || nx >= bitmapOrig.getWidth() || ny >= bitmapOrig.getHeight())
                    continue;
                if (isContains(list, nx, ny))
                    continue;
                int color2 = bitmapOrig.getPixel(nx, ny);

                double d = colourDistance(color2, color);
                if (d < minDistance) {
                    minDistance = d;
                    xRes = nx;
                    yRes = ny;
                }
            }
        }

        return new Point(xRes, yRes);
    }

    public void cancel() {
        isCanceled = true;
    }
}
