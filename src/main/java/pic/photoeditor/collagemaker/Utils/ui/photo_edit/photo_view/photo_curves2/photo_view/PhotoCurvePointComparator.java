package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves2.photo_view;

import java.util.Comparator;

/**
 * Orders points by ascending posX, with nulls first. Collections.sort is stable, so points with
 * equal x keep their insertion order.
 */
public class PhotoCurvePointComparator implements Comparator<PhotoCurvePoint> {

    @Override
    public int compare(PhotoCurvePoint o1, PhotoCurvePoint o2) {
        if (o1 == o2) {
            return 0;
        }

        if (o1 == null && o2 == null) {
            return 0;
        }

        if (o1 == null && o2 != null) {
            return -1;
        }

        if (o1 != null && o2 == null) {
            return 1;
        }

        if (o1.posX > o2.posX) {
            return 1;
        }

        if (o1.posX < o2.posX) {
            return -1;
        }

        return 0;
    }
}
