// Stand-in for a renamed copy of imagezoom's FastBitmapDrawable: first link of the chain
// BitmapHolderDrawable <- filters.WrappedBitmapDrawable <- filters.FilterDrawable <-
// it.sephiroth...graphics.FastBitmapDrawable (stubs), so the drawable imagezoom makes is all four.
package lib;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

public abstract class BitmapHolderDrawable extends Drawable implements BitmapProvider, IBitmapDrawable {

    @Override
    public abstract Bitmap getBitmap();
}
