/*
 * Shows the short subscription screen on tablets as a centered square window that a touch outside
 * it closes, sized without calling the base resize.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.WindowManager;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.PhotoSubscriptionActivity;

public final class PhotoSubscriptionActivityShortTablet extends PhotoSubscriptionActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void resizeScreenForTablet() {
        setFinishOnTouchOutside(true);
        Rect sz = Utils.getDisplaySize(this);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Gravity 17 centers the window horizontally and vertically.
        params.gravity = 17;
        int longSize = Math.max(sz.width(), sz.height());
        int shortSize = Math.min(sz.width(), sz.height());
        // This uses integer division, so a 2560 long side gives an 853x853 window; the short side
        // plays no part in the size.
        params.width = longSize / 3;
        params.height = longSize / 3;
        getWindow().setAttributes(params);
    }

    @Override
    public final int getLayout() {
        return R.layout.activity_photo_subscription_short_tablet;
    }
}
