/*
 * Holds the state of an editable tone curve: control points kept in ascending x order, plus two
 * lists of sampled curve points. The getters return the live lists, so callers such as a
 * controller change them in place. addCurvePoint and sort restore x order after a change.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves.photo_view;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoCurveModel {
    private List<PointF> curveLinePoints = new ArrayList<>();
    private List<PointF> curveLinePoints255 = new ArrayList<>();

    private List<PhotoCurvePoint> points = new ArrayList<>();

    /**
     * Starts as the identity diagonal: the control points and both sampled lists hold only (0,0)
     * and (1,1).
     */
    public PhotoCurveModel() {
        points.add(new PhotoCurvePoint(0f, 0f, false));
        points.add(new PhotoCurvePoint(1f, 1f, false));

        curveLinePoints.add(new PointF(0f, 0f));
        curveLinePoints.add(new PointF(1f, 1f));

        curveLinePoints255.add(new PointF(0f, 0f));
        curveLinePoints255.add(new PointF(1f, 1f));
    }

    public List<PointF> getCurveLinePoints255() {
        return curveLinePoints255;
    }

    public void setCurveLinePoints255(List<PointF> curveLinePoints255) {
        this.curveLinePoints255 = curveLinePoints255;
    }

    public void clearSelection() {
        for (PhotoCurvePoint p : points) {
            p.isSelected = false;
        }
    }

    public List<PhotoCurvePoint> getPoints() {
        return points;
    }

    public List<PointF> getCurveLinePoints() {
        return curveLinePoints;
    }

    /**
     * Appends the point, then re-sorts by x so it lands between its neighbours; always returns
     * true.
     */
    public boolean addCurvePoint(PhotoCurvePoint point) {
        points.add(point);
        sort();
        return true;
    }

    public void sort() {
        Collections.sort(points, new PhotoCurvePointComparator());
    }
}
