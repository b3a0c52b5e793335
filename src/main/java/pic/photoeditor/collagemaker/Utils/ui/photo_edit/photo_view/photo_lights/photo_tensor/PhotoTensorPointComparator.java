/*
 * Orders points by ascending force with nulls first, treating exactly equal forces as ties, so
 * sorting leaves equal forces adjacent as PhotoShuffleArray's run search needs.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.photo_tensor;

import java.util.Comparator;

public class PhotoTensorPointComparator implements Comparator<PhotoTensorPoint> {
  @Override
  public int compare(PhotoTensorPoint x, PhotoTensorPoint y) {
    if (x == y) {
      return 0;
    }
    if (x == null && y == null) {
      return 0;
    }

    if (x == null && y != null) {
      return -1;
    }

    if (x != null && y == null) {
      return 1;
    }

    if (x.getForce() < y.getForce()) {
      return -1;
    }

    if (x.getForce() == y.getForce()) {
      return 0;
    }

    return 1;
  }
}
