/*
 * Sizes the after-save subscription screen on tablets as a centered, dialog-like window and lets a
 * touch outside it close the activity.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.PhotoSubscriptionActivity;

public final class PhotoSubscriptionActivityAfterSave extends PhotoSubscriptionActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void resizeScreenForTablet() {
        super.resizeScreenForTablet();
        Rect sz = Utils.getDisplaySize(this);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Gravity 17 is Gravity.CENTER; orientation 1 is portrait.
        params.gravity = 17;
        int longSize = Math.max(sz.width(), sz.height());
        int shortSize = Math.min(sz.width(), sz.height());
        Resources resources = getResources();
        if (resources.getConfiguration().orientation == 1) {
            // For a 1200x1920 display, longSize is 1920 and shortSize is 1200, so the portrait
            // height becomes 1280 and the landscape height 1039, because the cast truncates
            // 1039.89.
            params.height = (int) (((double) longSize) * 0.6666666666666666d);
        } else {
            params.height = (int) (((double) shortSize) * 0.8665749656121046d);
        }
        // Width is a third of the long side whatever the orientation, which is 640 in that
        // example.
        params.width = (int) (((double) longSize) * 1.0d / 3.0d);
        getWindow().setAttributes(params);
        setFinishOnTouchOutside(true);
    }

}
