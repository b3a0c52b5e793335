// Stand-in for a renamed copy of imagezoom's FastBitmapDrawable: second link of the chain
// lib.BitmapHolderDrawable <- WrappedBitmapDrawable <- FilterDrawable <-
// it.sephiroth...graphics.FastBitmapDrawable (stubs).
package filters;

import lib.BitmapHolderDrawable;

public abstract class WrappedBitmapDrawable extends BitmapHolderDrawable {
}
