/*
 * Holds the editable curve state in 0..1 space: control points kept in posX order, the polyline
 * that the drawer renders, and a second polyline list in the same form. The getters return the
 * live lists, so callers that change them change the model itself. reset restores the identity
 * curve as five evenly spaced points in each list.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves2.photo_view;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PhotoCurveModel {

    /**
     * Polyline rendered by the drawer in list order.
     */
    private List<PointF> curveLinePoints = new ArrayList<PointF>();

    public List<PointF> getCurveLinePoints255() {
        return curveLinePoints255;
    }

    public void setCurveLinePoints255(List<PointF> curveLinePoints255) {
        this.curveLinePoints255 = curveLinePoints255;
    }

    /**
     * Filled on reset with the same five identity points as curveLinePoints.
     */
    private List<PointF> curveLinePoints255 = new ArrayList<PointF>();
    private List<PhotoCurvePoint> points = new ArrayList<PhotoCurvePoint>();


    public PhotoCurveModel() {
        this.reset();
    }

    /**
     * Clears the selection flag on every control point.
     */
    public void clearSelection() {
        Iterator iterator = this.getPoints().iterator();

        while (iterator.hasNext()) {
            PhotoCurvePoint point = (PhotoCurvePoint) iterator.next();
            point.isSelected = false;
        }
    }

    /**
     * Empties all three lists before refilling them, so repeated resets don't pile up points.
     */
    public void reset() {
        this.points.clear();
        this.curveLinePoints.clear();
        this.curveLinePoints255.clear();

        this.points.add(new PhotoCurvePoint(0f, 0f, false));
        this.points.add(new PhotoCurvePoint(0.25f, 0.25f, false));
        this.points.add(new PhotoCurvePoint(0.5f, 0.5f, false));
        this.points.add(new PhotoCurvePoint(0.75f, 0.75f, false));
        this.points.add(new PhotoCurvePoint(1f, 1f, false));


        this.curveLinePoints.add(new PointF(0f, 0f));

        this.curveLinePoints.add(new PointF(0.25f, 0.25f));

        this.curveLinePoints.add(new PointF(0.5f, 0.5f));

        this.curveLinePoints.add(new PointF(0.75f, 0.75f));

        this.curveLinePoints.add(new PointF(1f, 1f));


        this.curveLinePoints255.add(new PointF(0f, 0f));

        this.curveLinePoints255.add(new PointF(0.25f, 0.25f));

        this.curveLinePoints255.add(new PointF(0.5f, 0.5f));

        this.curveLinePoints255.add(new PointF(0.75f, 0.75f));

        this.curveLinePoints255.add(new PointF(1f, 1f));
    }

    public List<PhotoCurvePoint> getPoints() {
        return this.points;
    }

    public List<PointF> getCurveLinePoints() {
        return this.curveLinePoints;
    }

    /**
     * Always returns true; the list is re-sorted after each insert, and a point with the same x as
     * an existing one stays after it because the sort is stable.
     */
    public boolean addCurvePoint(PhotoCurvePoint modelPoint) {
        this.points.add(modelPoint);

        this.sort();
        return true;
    }

    public void sort() {
        Collections.sort(this.getPoints(), new PhotoCurvePointComparator());
    }
}
