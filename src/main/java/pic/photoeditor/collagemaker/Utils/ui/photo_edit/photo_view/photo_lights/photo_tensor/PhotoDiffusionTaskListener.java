/*
 * Receives the destination bitmap every 150 points while drawBrushes paints.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.photo_tensor;

import android.graphics.Bitmap;

public interface PhotoDiffusionTaskListener {
  public void updateImage(Bitmap updatedBitmap);
}
