/*
 * Holds an image uri, a target view and a size, and when run passes them to
 * PhotoToolFiltersController.loadImage, so that loading can be queued as a Runnable.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.widget.ImageView;

final class ImageLoadRunnable implements Runnable {
    ImageLoadRunnable(String imageUri, ImageView imageView, int size) {
        this.imageUri = imageUri;
        this.imageView = imageView;
        this.size = size;

    }

    @Override
    public final void run() {
        PhotoToolFiltersController.loadImage(this.imageUri, this.imageView, this.size);
    }
    private final String imageUri;

    private final ImageView imageView;

    private final int size;
}
