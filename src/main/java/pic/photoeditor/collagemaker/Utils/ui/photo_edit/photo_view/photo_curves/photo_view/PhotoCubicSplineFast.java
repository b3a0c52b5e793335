package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves.photo_view;

/**
 * Natural cubic spline through the given points: second derivative zero at both ends. The x
 * values must be in ascending order. The second derivatives are solved once in the constructor,
 * and interpolate finds the segment by binary search.
 */
public class PhotoCubicSplineFast {

    private final double[] x;
    private final double[] y;
    // Second derivative at each point.
    private final double[] m;

    public PhotoCubicSplineFast(double[] x, double[] y) {
        int n = Math.min(x.length, y.length);
        this.x = new double[n];
        this.y = new double[n];
        System.arraycopy(x, 0, this.x, 0, n);
        System.arraycopy(y, 0, this.y, 0, n);
        this.m = new double[n];
        if (n < 3) {
            // One segment or none: the natural spline is the straight line.
            return;
        }
        // Tridiagonal system for the inner points, solved by forward elimination and back
        // substitution. c holds the modified upper diagonal, d the modified right-hand side.
        double[] c = new double[n];
        double[] d = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double hPrev = this.x[i] - this.x[i - 1];
            double h = this.x[i + 1] - this.x[i];
            double rhs = 6 * (slope(i) - slope(i - 1));
            double diag = 2 * (hPrev + h) - hPrev * c[i - 1];
            if (diag == 0) {
                // Coinciding x values: this point gets no curvature.
                c[i] = 0;
                d[i] = 0;
                continue;
            }
            c[i] = h / diag;
            d[i] = (rhs - hPrev * d[i - 1]) / diag;
        }
        for (int i = n - 2; i >= 1; i--) {
            m[i] = d[i] - c[i] * m[i + 1];
        }
    }

    private double slope(int i) {
        double h = x[i + 1] - x[i];
        return h == 0 ? 0 : (y[i + 1] - y[i]) / h;
    }

    /**
     * Outside the range of x the first or last segment is extended.
     */
    public double interpolate(double value) {
        int n = x.length;
        if (n == 0) {
            return 0;
        }
        if (n == 1) {
            return y[0];
        }
        // Largest k with x[k] <= value, kept within 0..n-2.
        int low = 0;
        int high = n - 2;
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (x[mid] <= value) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        int k = low;
        double h = x[k + 1] - x[k];
        if (h == 0) {
            return y[k];
        }
        double a = (x[k + 1] - value) / h;
        double b = (value - x[k]) / h;
        return a * y[k] + b * y[k + 1] + ((a * a * a - a) * m[k] + (b * b * b - b) * m[k + 1]) * h * h / 6;
    }
}
