// Stand-in for a drawable interface of the image-view library copy (no served counterpart); no
// drawable the app shows implements it.
package filters;

import android.graphics.Bitmap;

public interface TransformableDrawable {

    Bitmap getSourceBitmap();
}
