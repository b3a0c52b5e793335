package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale;

import android.content.Context;

/**
 * The same gesture controller under the name this package imports.
 */
public class PhotoRotateController extends pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_controller.PhotoRotateController {

    public PhotoRotateController(Context context) {
        super(context);
    }
}
