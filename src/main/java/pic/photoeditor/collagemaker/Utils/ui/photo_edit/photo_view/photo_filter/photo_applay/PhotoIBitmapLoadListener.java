/*
 * Single-method callback, onBitmapLoadedComplete, taking no arguments and returning nothing.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay;

public interface PhotoIBitmapLoadListener {
    void onBitmapLoadedComplete();
}
