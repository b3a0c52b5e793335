/*
 * Mask drawable that paints its colour everywhere outside a shape. Each setBounds builds a fresh
 * path through updatePath and gives it an inverse fill, so subclasses only describe the shape
 * inside the bounds. By default the shape is the bounds rectangle itself.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class PhotoMaskDrawable extends Drawable {

  /**
   * Full ARGB colour; its top byte is the mask's only opacity, since setAlpha and setColorFilter
   * do nothing.
   */
  protected int color;
  private Paint paint = new Paint();
  private Path path = null;

  @Override
  public int getOpacity() { return 0; }

  @Override
  public void setAlpha(int alpha) { }

  @Override
  protected PhotoMaskDrawable clone() {
    try {
      // The runtime class needs a no-argument constructor; otherwise this throws a
      // RuntimeException. The path is not copied because setBounds rebuilds it for the copy.
      PhotoMaskDrawable drawable = this.getClass().newInstance();
      drawable.color = color;
      drawable.setBounds(getBounds());
      return drawable;
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InstantiationException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void draw(Canvas canvas) {
    if (path != null) {
      canvas.save();
      paint.setColor(color);
      // setFlags replaces all paint flags with anti-aliasing alone.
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
