/*
 * Shows the short subscription screen as a bottom sheet. onCreate attaches a BottomSheetBehavior
 * to the bottom layout, and Back collapses the sheet before running the base back handling.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.widget.LinearLayout;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.PhotoSubscriptionActivity;

public final class PhotoSubscriptionActivityShort extends PhotoSubscriptionActivity {
    private BottomSheetBehavior<LinearLayout> sheetBehavior;

    public final BottomSheetBehavior<LinearLayout> getSheetBehavior() {
        return this.sheetBehavior;
    }

    public final void setSheetBehavior(BottomSheetBehavior<LinearLayout> bottomSheetBehavior) {
        this.sheetBehavior = bottomSheetBehavior;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            findViewById(R.id.closeArrow);
            // BottomSheetBehavior.from throws IllegalArgumentException when the view is not a
            // child of a CoordinatorLayout or has no bottom sheet behavior. The catch then
            // finishes the activity and leaves sheetBehavior null.
            this.sheetBehavior = BottomSheetBehavior.from((LinearLayout) findViewById(R.id.bottom_layout));
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        BottomSheetBehavior<LinearLayout> bottomSheetBehavior = this.sheetBehavior;
        // Collapse the bottom sheet (state 4) unless it already is
        if (!(bottomSheetBehavior == null || 4 == bottomSheetBehavior.getState())) {
            bottomSheetBehavior.setState(4);
        }
        // This runs after the collapse request in every case, including when sheetBehavior is
        // null.
        super.onBackPressed();
    }

    @Override
    public final int getLayout() {
        return R.layout.activity_photo_subscription_short;
    }
}
