// Stand-in for a renamed copy of imagezoom's IBitmapDrawable; every drawable the imagezoom view
// makes implements it (see it.sephiroth...graphics.FastBitmapDrawable in stubs).
package lib;

import android.graphics.Bitmap;

public interface BitmapProvider {

    Bitmap getBitmap();
}
