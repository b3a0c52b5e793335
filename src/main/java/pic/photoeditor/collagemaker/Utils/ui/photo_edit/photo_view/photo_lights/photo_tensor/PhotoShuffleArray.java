/*
 * Reorders points at random only within runs of equal force and leaves the runs in place. A list
 * sorted by force stays sorted, with its ties in random order.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.photo_tensor;

import java.util.List;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoShuffleArray {
  static public void shuffle(List<PhotoTensorPoint> list) {
    int l = 0;
    while (l < list.size()) {
      l = shuffle(list, l);
    }
  }

  /**
   * Finds the run starting at l by exact float equality: forces [1,1,2,3,3] give runs 0..1, 2..2
   * and 3..4, and each call returns the next run's start.
   */
  static private int shuffle(List<PhotoTensorPoint> list, int l) {
    int r = l;
    while (r < list.size()) {
      if (list.get(l).getForce() != list.get(r).getForce()) {
        break;
      }
      ++r;
    }
    --r;
    shuffle(list, l, r);
    return r + 1;
  }

  static private <T> void shuffle(List<T> list, int l, int r) {
    if (l == r) {
      return;
    }
    for (int i = l; i <= r; ++i) {
      int swapInd = Utils.randomInt(r - l) + l;
      T tmp = list.get(i);
      list.set(i, list.get(swapInd));
      list.set(swapInd, tmp);
    }
  }
}
