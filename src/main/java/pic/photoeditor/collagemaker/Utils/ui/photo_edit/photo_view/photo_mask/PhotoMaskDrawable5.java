/*
 * Plus-shaped mask whose arms are a third of the bounds wide, traced clockwise from the left edge.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask;

import android.graphics.Path;

public class PhotoMaskDrawable5 extends PhotoMaskDrawable {
  @Override
  protected void updatePath(int left, int top, int right, int bottom, Path path) {
    // Thirds are rounded down: 900 by 900 bounds give 300, so the centre square spans 300 to 600
    // each way.
    int dX3 = (right - left) / 3;
    int dY3 = (bottom - top) / 3;

    path.moveTo(left, top + dY3);
    path.lineTo(left + dX3, top + dY3);
    path.lineTo(left + dX3, top);
    path.lineTo(right - dX3, top);
    path.lineTo(right - dX3, top + dY3);
    path.lineTo(right, top + dY3);
    path.lineTo(right, bottom - dY3);
    path.lineTo(right - dX3, bottom - dY3);
    path.lineTo(right - dX3, bottom);
    path.lineTo(left + dX3, bottom);
    path.lineTo(left + dX3, bottom - dY3);
    path.lineTo(left, bottom - dY3);
    path.lineTo(left, top + dY3);
  }
}
