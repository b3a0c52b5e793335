/*
 * A FrameLayout that lets several touch listeners observe every event dispatched to it, before
 * normal dispatch to itself and its children.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_colorLight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class PhotoFrameLayout_DispatchTouchListener extends FrameLayout {

    public PhotoFrameLayout_DispatchTouchListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoFrameLayout_DispatchTouchListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PhotoFrameLayout_DispatchTouchListener(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PhotoFrameLayout_DispatchTouchListener(Context context) {
        super(context);
    }

    private ArrayList<OnTouchListener> onTouchListeners = new ArrayList<OnTouchListener>();

    public void addOnTouchListener(OnTouchListener listener) {
        onTouchListeners.add(listener);
    }

    /**
     * Listeners are called in insertion order, and their return values are ignored, so they watch
     * an event but cannot consume it; the result comes from the standard dispatch. Listeners are
     * never removed, and one added twice runs twice.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (OnTouchListener onTouchListener : onTouchListeners) {
            onTouchListener.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }
}
