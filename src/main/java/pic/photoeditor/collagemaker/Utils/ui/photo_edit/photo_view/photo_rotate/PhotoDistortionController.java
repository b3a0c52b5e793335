/*
 * Touch listener for a distortion preview, plus init to prepare its filter.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.view.View;

public interface PhotoDistortionController extends View.OnTouchListener {
    
    void init();

}
