/*
 * Mask whose shape comes from a bitmap pattern instead of a path.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;

public class PhotoMaskDrawableImage extends PhotoMaskDrawable {

  private BitmapDrawable drawable;

  public PhotoMaskDrawableImage(BitmapDrawable drawable) {
    this.drawable = drawable;
  }

  /**
   * Fills the whole canvas with the mask colour, not only the bounds. It then draws the pattern
   * stretched to the bounds with DST_OUT, which erases the colour where the pattern is opaque.
   */
  @Override
  public void draw(Canvas canvas) {
    canvas.drawColor(this.color);
    drawable.setBounds(getBounds());
    drawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    drawable.draw(canvas);
  }

  /**
   * The shape comes from the bitmap, so no path is added.
   */
  @Override
  protected void updatePath(int left, int top, int right, int bottom, Path path) {

  }

}
