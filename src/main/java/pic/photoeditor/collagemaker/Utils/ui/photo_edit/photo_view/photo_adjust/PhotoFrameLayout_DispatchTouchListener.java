/*
 * A FrameLayout that lets several touch listeners watch every touch event passing through it
 * before its children get the event.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Classe permettant d'ajouter des listeners sur les touch au niveau du Layout
 *
 */
public class PhotoFrameLayout_DispatchTouchListener extends FrameLayout {
    private ArrayList<View.OnTouchListener> onTouchListeners = new ArrayList<>();

    public PhotoFrameLayout_DispatchTouchListener(Context context) {
        super(context);
    }

    public PhotoFrameLayout_DispatchTouchListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoFrameLayout_DispatchTouchListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PhotoFrameLayout_DispatchTouchListener(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void addOnTouchListener(View.OnTouchListener onTouchListener) {
        onTouchListeners.add(onTouchListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Listeners run in the order they were added, and a listener added twice runs twice.
        for (View.OnTouchListener listener : onTouchListeners) {
            // Return values are ignored, so a listener can only observe. It cannot consume the
            // event or keep it from the children, and it sees events even when a child will handle
            // them.
            listener.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }
}
