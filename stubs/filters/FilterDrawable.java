// Stand-in for a renamed copy of imagezoom's FastBitmapDrawable: third link of the chain
// lib.BitmapHolderDrawable <- WrappedBitmapDrawable <- FilterDrawable <-
// it.sephiroth...graphics.FastBitmapDrawable (stubs), which implements getPaint.
package filters;

import android.graphics.Paint;

public abstract class FilterDrawable extends WrappedBitmapDrawable {

    public abstract Paint getPaint();
}
