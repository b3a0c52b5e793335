// Outside code: the resource ids of the support design library's copy in this package, as aliases
// of the generated R entries (the ForegroundLinearLayout styleable comes from the design AAR).
package app.filters;

import pic.photoeditor.collagemaker.R;

public final class ResourceIds {

    public static final class styleable {
        public static final int[] ForegroundLinearLayout = R.styleable.ForegroundLinearLayout;
        public static final int ForegroundLinearLayout_android_foreground =
                R.styleable.ForegroundLinearLayout_android_foreground;
        public static final int ForegroundLinearLayout_android_foregroundGravity =
                R.styleable.ForegroundLinearLayout_android_foregroundGravity;
        public static final int ForegroundLinearLayout_foregroundInsidePadding =
                R.styleable.ForegroundLinearLayout_foregroundInsidePadding;
    }
}
