/*
 * A row container that passes each touch event it receives to the attached horizontal-swipe
 * handler before normal FrameLayout touch handling. The handler is set through setJBHeaderRef, and
 * until then touches go straight through.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PhotoCustomListItem extends FrameLayout {
    private PhotoJBHorizontalSwipe mJBHorizontalSwipe;

    public PhotoCustomListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoCustomListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The swipe handler sees the event before super, whatever super then returns.
        if (mJBHorizontalSwipe != null) { mJBHorizontalSwipe.onScrollerDispatchTouchEventListener(this, ev); }
        return super.onTouchEvent(ev);
    }

    public void setJBHeaderRef(PhotoJBHorizontalSwipe jbHorizontalSwipe) {
        this.mJBHorizontalSwipe = jbHorizontalSwipe;
    }
}
