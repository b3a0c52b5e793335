/*
 * Records straight-line and oval-arc segments and later replays them into a Path under a given
 * Matrix. Each append moves currentX and currentY to the segment's end point. Replay walks the
 * segments in insertion order. Each segment maps the path back through the matrix inverse, appends
 * itself in untransformed coordinates, then maps the path forward again.
 */
package app.filters;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public final class PathBuilder {
  public float startX;
  public float startY;
  public float currentX;
  public float currentY;
  List<Segment> segments = new ArrayList<>();

  /**
   * Adds a line to (x, 0): y is fixed at zero, so currentY resets to 0 as well.
   */
  public final void lineToX(float x) {
    final LineSegment segment = new LineSegment();
    segment.x = x;
    segment.y = 0.0F;
    segments.add(segment);
    currentX = x;
    currentY = 0.0F;
  }

  public final void arcTo(float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
    final ArcSegment segment = new ArcSegment(left, top, right, bottom);
    segment.startAngle = startAngle;
    segment.sweepAngle = sweepAngle;
    segments.add(segment);
    // The end point lies on the oval at the final angle. With bounds 0,0,100,50 and angles 0 plus
    // 90, the centre is (50,25), cos is 0 and sin is 1, so the end is (50,50).
    final float endAngle = startAngle + sweepAngle;
    currentX = (left + right) * 0.5F + (right - left) / 2.0F * (float) Math.cos(Math.toRadians(endAngle));
    currentY = (top + bottom) * 0.5F + (bottom - top) / 2.0F * (float) Math.sin(Math.toRadians(endAngle));
  }

  public final void applyTo(Matrix matrix, Path outPath) {
    final int s = segments.size();
    for (int i = 0; i < s; i++) {
      segments.get(i).applyTo(matrix, outPath);
    }
  }

  public static final class ArcSegment extends Segment {
    /**
     * One rectangle shared by every ArcSegment and overwritten on each applyTo.
     */
    private static final RectF bounds = new RectF();
    public float startAngle;
    public float sweepAngle;
    public float bottom;
    public float left;
    public float right;
    public float top;

    public ArcSegment(float left, float top, float right, float bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
    }

    @Override
    public final void applyTo(Matrix matrix, Path path) {
      final Matrix m = this.matrix;
      matrix.invert(m);
      path.transform(m);
      bounds.set(left, top, right, bottom);
      path.arcTo(bounds, startAngle, sweepAngle, false);
      path.transform(matrix);
    }
  }

  public static final class LineSegment extends Segment {
    float x;
    float y;

    @Override
    public final void applyTo(Matrix matrix, Path path) {
      final Matrix m = this.matrix;
      matrix.invert(m);
      path.transform(m);
      path.lineTo(x, y);
      path.transform(matrix);
    }
  }

  public abstract static class Segment {
    /**
     * Per-segment scratch matrix that receives the inverse of the replay matrix.
     */
    protected final Matrix matrix = new Matrix();

    public abstract void applyTo(Matrix matrix, Path path);
  }
}
