/*
 * Downward triangle mask with its base along the top edge and its apex at the bottom edge's
 * midpoint, rounded down by integer division.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask;

import android.graphics.Path;

public class PhotoMaskDrawable3 extends PhotoMaskDrawable {
  @Override
  protected void updatePath(int left, int top, int right, int bottom, Path path) {
    float leftCenter = (right - left) / 2 + left;

    path.moveTo(leftCenter, bottom);
    path.lineTo(right, top);
    path.lineTo(left, top);
    path.lineTo(leftCenter, bottom);
  }
}
