/*
 * Contract for one edit step kept by PhotoHistory: apply renders it onto a bitmap, the URI pair
 * records its source and preview images, the transform is the crop quad chained between steps, and
 * removeFiles deletes stored files.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.io.IOException;

public interface PhotoAction {
    Bitmap apply(Bitmap originalBitmap) throws IOException;

    String getOriginalUri();

    void setOriginalUri(String originalUri);

    String getPreviewUri();

    void setPreviewUri(String previewUri);

    PointF[] getTransform();

    void setTransform(PointF[] transform);

    PointF[] applyTransform(PointF[] transform);

    void removeFiles();

    int getProgressWeight();
}
