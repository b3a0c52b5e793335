/*
 * Detects a long press from touch events the owner passes to onTouch. ACTION_DOWN schedules
 * onLongPress on the main looper after delay milliseconds. A move beyond the slop radius, or an
 * up, cancel or outside event, removes the pending callback before it fires. Subclasses supply
 * onLongPress.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;

public abstract class PhotoLongClickListener {
    class LongPressRunnable implements Runnable {

        @Override
        public void run() {
            onLongPress();
        }

    }

    /**
     * Given in dp and converted to pixels in the constructor; without a context the radius stays 2
     * raw pixels.
     */
    private static final float TOUCH_SLOP_RADIUS = 8f;
    private Context context;
    private float touchSlopRadius = 2.0f;
    private PointF startPoint;
    /**
     * Read when ACTION_DOWN arrives, so setDelay changes only presses that start afterwards.
     */
    private int delay = 200;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable = new LongPressRunnable();

    public PhotoLongClickListener(Context context) {
        this.context = context;
        if (this.context != null) {
            touchSlopRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    TOUCH_SLOP_RADIUS,
                    this.context.getResources().getDisplayMetrics());
        }
    }

    public PhotoLongClickListener(Context context, int delay) {
        this(context);
        this.delay = delay;
    }

    public void onTouch(MotionEvent event) {
        if (event == null || handler == null || runnable == null) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Removing first ensures a repeated DOWN leaves only one pending callback.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, delay);
            startPoint = new PointF(event.getX(), event.getY());
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE
                && distanceTo(startPoint, event.getX(), event.getY()) > touchSlopRadius) {
            handler.removeCallbacks(runnable);
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            handler.removeCallbacks(runnable);
        }
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    protected abstract void onLongPress();

    private double distanceTo(PointF p, float x, float y) {
        return p == null ? 0 : Math.sqrt((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y));
    }
}
