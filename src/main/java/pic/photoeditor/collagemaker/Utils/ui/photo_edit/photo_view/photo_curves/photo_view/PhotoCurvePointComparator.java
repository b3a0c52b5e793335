/*
 * Orders curve control points by ascending posX and places null before any point.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves.photo_view;

import java.util.Comparator;

public class PhotoCurvePointComparator implements Comparator<PhotoCurvePoint> {
    @Override
    public int compare(PhotoCurvePoint lhs, PhotoCurvePoint rhs) {
        if (lhs == rhs) {
            return 0;
        }

        if (lhs == null && rhs == null) {
            return 0;
        }

        if (lhs == null && rhs != null) {
            return -1;
        }

        if (lhs != null && rhs == null) {
            return 1;
        }

        // Equal posX gives 0, and Collections.sort is stable, so points that share an x keep their
        // current list order; for example, two points at x 0.5 stay in insertion order.
        if (lhs.posX > rhs.posX) {
            return 1;
        } else if (lhs.posX < rhs.posX) {
            return -1;
        } else {
            return 0;
        }
    }
}
