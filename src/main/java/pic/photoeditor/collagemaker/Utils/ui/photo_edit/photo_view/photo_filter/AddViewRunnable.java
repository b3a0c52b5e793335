/*
 * Holds a layout, a child view and its layout params so that the child can be added later, when
 * the runnable runs, for example after being posted to a handler.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.view.View;
import android.widget.LinearLayout;

final class AddViewRunnable implements Runnable {
    AddViewRunnable(LinearLayout layout, View view, LinearLayout.LayoutParams params) {
        this.layout = layout;
        this.view = view;
        this.params = params;
    }
    @Override
    public final void run() {
        this.layout.addView(this.view, this.params);
    }
    private final LinearLayout layout;
    private final View view;
    private final LinearLayout.LayoutParams params;
}
