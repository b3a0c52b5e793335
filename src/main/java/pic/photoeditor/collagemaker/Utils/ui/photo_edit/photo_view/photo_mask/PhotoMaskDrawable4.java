/*
 * Diamond mask joining the midpoints of the four bound edges in integer pixels: bounds 0,0,800,600
 * give corners 400,0, 800,300, 400,600 and 0,300.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask;

import android.graphics.Path;

public class PhotoMaskDrawable4 extends PhotoMaskDrawable {
  @Override
  protected void updatePath(int left, int top, int right, int bottom, Path path) {
    int leftCenter = (right - left) / 2;
    int topCenter = (bottom - top) / 2;
    leftCenter += left;
    topCenter += top;

    path.moveTo(leftCenter, top);
    path.lineTo(right, topCenter);
    path.lineTo(leftCenter, bottom);
    path.lineTo(left, topCenter);
  }
}
