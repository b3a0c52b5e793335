package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves2.photo_view;

/**
 * The same natural cubic spline under the name this package uses.
 */
public class PhotoCubicSplineFast extends pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves.photo_view.PhotoCubicSplineFast {

    public PhotoCubicSplineFast(double[] x, double[] y) {
        super(x, y);
    }
}
