/*
 * Circle mask centred in the bounds, with a radius of half the shorter side: bounds 0,0,800,600
 * give centre 400,300 and radius 300.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask;

import android.graphics.Path;

public class PhotoMaskDrawable1 extends PhotoMaskDrawable {
  @Override
  protected void updatePath(int left, int top, int right, int bottom, Path path) {
    int centerX = (right - left) / 2;
    int centerY = (bottom - top) / 2;
    path.addCircle(left + centerX, top + centerY, Math.min(centerX, centerY), Path.Direction.CCW);
  }
}
