/*
 * Paints its colour everywhere outside the bounds rectangle, rebuilding the path on each setBounds
 * with an inverse even-odd fill. It mirrors PhotoMaskDrawable but extends Drawable directly. It is
 * therefore not a PhotoMaskDrawable and cannot be passed where one is required, and its colour
 * field is private to it.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class PhotoMaskDrawable0 extends Drawable {

  /**
   * ARGB colour; opacity comes only from its top byte, because setAlpha is ignored.
   */
  private int color;
  private Paint paint = new Paint();
  private Path path = null;

  @Override
  public int getOpacity() { return 0; }

  @Override
  public void setAlpha(int alpha) { }

  @Override
  protected PhotoMaskDrawable0 clone() {
    try {
      // The copy needs a no-argument constructor, and setBounds recreates its path.
      PhotoMaskDrawable0 drawable = this.getClass().newInstance();
      drawable.color = color;
      drawable.setBounds(getBounds());
      return drawable;
    } catch (InstantiationException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void draw(Canvas canvas) {
    // Draws nothing until setBounds has built the path.
    if (path != null) {
      canvas.save();
      paint.setColor(color);
      paint.setFlags(Paint.ANTI_ALIAS_FLAG);
      canvas.drawPath(path, paint);
      canvas.restore();
    }
  }

  @Override
  public void setBounds(int left, int top, int right, int  bottom) {
    super.setBounds(left, top, right, bottom);
    path = new Path();
    updatePath(left, top, right, bottom, path);
    path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
  }

  @Override
  public void setColorFilter(ColorFilter cf) { }

  public void setColor(int color) { this.color = color; }

  protected void updatePath(int left, int top, int right, int bottom, Path path) {
    RectF rect = new RectF(left, top, right, bottom);
    path.addRect(rect, Path.Direction.CCW);
  }
}
