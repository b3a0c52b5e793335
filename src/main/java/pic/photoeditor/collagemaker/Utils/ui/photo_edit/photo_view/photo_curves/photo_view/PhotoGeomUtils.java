/*
 * Declares a class with no fields or methods.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves.photo_view;

public class PhotoGeomUtils {
}
