/*
 * Upward triangle mask with its apex at the top edge's midpoint and its base along the bottom
 * edge; the midpoint is rounded down by integer division.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask;

import android.graphics.Path;

public class PhotoMaskDrawable2 extends PhotoMaskDrawable {
  @Override
  protected void updatePath(int left, int top, int right, int bottom, Path path) {
    float leftCenter = (right - left) / 2 + left;

    path.moveTo(leftCenter, top);
    path.lineTo(right, bottom);
    path.lineTo(left, bottom);
    path.lineTo(leftCenter, top);
  }
}
