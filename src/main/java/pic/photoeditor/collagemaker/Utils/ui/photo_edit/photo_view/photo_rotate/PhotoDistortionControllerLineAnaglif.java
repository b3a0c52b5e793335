/*
 * Lets the user shift a strip of the photo with a directional anaglyph effect. Until the first
 * touch, it plays a looping hint that performs such a drag by itself. Once a drag passes a slop
 * fraction of the view, it locks to one of four directions. That direction picks the
 * GPUImageAnaglifDistortion subclass that replaces the last filter in the group, and later moves
 * set its center line, shift and area. Between gestures a plain GPUImageFilter sits at the end of
 * the group as a placeholder, so earlier effects stay while the next gesture replaces only the
 * placeholder.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortion;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionBotomFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionLeftFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionRightlFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionTopFilter;

public class PhotoDistortionControllerLineAnaglif implements PhotoDistortionController {

    private PhotoDiatortionView diatortionView;
    private GPUImageAnaglifDistortion filter;
    /**
     * Drag directions; onTouch picks one per gesture and keeps it until the finger lifts.
     */
    private int STATE_LEFT = 2;
    private int STATE_RIGHT = 1;
    private int STATE_NONE = 0;
    /**
     * Measured in view fractions: a drag must pass 3% of the view's width or height before a
     * direction is chosen.
     */
    private float TOUCH_SLOP = 0.03f;
    private int STATE_BOTTOM = 4;
    private int STATE_TOP = 3;
    private Handler handler = new Handler(Looper.getMainLooper());

    public PhotoDistortionControllerLineAnaglif(PhotoDiatortionView diatortionView) {
        this.diatortionView = diatortionView;
    }

    /** Moves the finger hint over the picture in a 7 second loop and applies the matching filter. */
    class AnimationRunnable implements Runnable {
        private long startTime = -1;

        public void run() {
            View v = ((FrameLayout) diatortionView).findViewById(R.id.help_view);

            v.setVisibility(View.VISIBLE);
            int fw = ((FrameLayout) v.getParent()).getWidth();
            int fh = ((FrameLayout) v.getParent()).getHeight();
            View glView = ((FrameLayout) diatortionView).findViewById(R.id.gl_surface_view);
            int w = glView.getWidth(), h = glView.getHeight();

            int tm = (fh - h) / 2;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
            layoutParams.leftMargin = (fw - w) / 2;
            layoutParams.topMargin = tm;

            // The hint moves horizontally along the middle row, from 10% to 50% of the width.
            PointF s = new PointF(0.1f, 0.5f);
            PointF e = new PointF(0.5f, 0.5f);
            double c;
            if (filter == null) {
                diatortionView.removeLast();
                filter = new GPUImageAnaglifDistortionLeftFilter();
                diatortionView.addFilter(filter);
                diatortionView.updateFilterGroup();

            }
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            }
            c = 0.001;
            // c keeps its starting value for the first 500 ms, rises to 1 over 500..3500 ms, holds
            // until 4000 ms, then falls back toward 0 by 7000 ms.
            long duration = (System.currentTimeMillis() - startTime) % 7000;
            if (duration >= 0 && duration < 500) {
                v.setBackgroundResource(R.drawable.finger1);
            }
            if (duration >= 500 && duration < 3500) {
                double d = duration - 500;
                c = (double) (d * 1) % 3000.0;
                c = c / 3000.0;
                v.setBackgroundResource(R.drawable.finger2);
            }
            if (duration >= 3500 && duration < 4000) {
                c = 1;
                v.setBackgroundResource(R.drawable.finger2);
            }
            if (duration >= 4000 && duration < 7000) {
                double d = duration - 500 - 3000 - 500;
                c = (double) (d * 1) % 3000.0;
                c = 1 - c / 3000.0;
                v.setBackgroundResource(R.drawable.finger2);
            }

            layoutParams.leftMargin += (int) ((s.x + (e.x - s.x) * c) * w);
            layoutParams.topMargin += (int) ((s.y + (e.y - s.y) * c) * h);

            layoutParams.bottomMargin = (fh - layoutParams.topMargin - v.getHeight());
            layoutParams.rightMargin = (fw - layoutParams.leftMargin - v.getWidth());

            // At c = 0.5, shift is 0.4 * 0.5 = 0.2, giving a filter shift of -0.02 and an area
            // from 0.3 to 0.7 around the middle row, with the center line fixed at x = 0.1.
            float shift = (float) ((e.x - s.x) * c);
            filter.setOrtogonalCenter(s.x);
            filter.setShift(-shift * 0.1f);
            filter.setArea(e.y - shift, e.y + shift);
            diatortionView.requestRender();


            // Re-posts at once; the loop ends only when canceAnimation nulls runnable and removes
            // the pending callback.
            if (runnable != null) {
                handler.post(this);
            }
            v.setLayoutParams(layoutParams);
            v.requestLayout();
            ((FrameLayout) v.getParent()).requestLayout();
        }
    }

    private Runnable runnable;

    public void animate() {
        SettingsApp settingsApp = new SettingsApp(((View) diatortionView).getContext());
        if (settingsApp.getShiftChannelAnimation()) {
            // Installs a left filter before the first run, since run() builds one only when filter
            // is null.
            diatortionView.removeLast();
            filter = new GPUImageAnaglifDistortionLeftFilter();
            diatortionView.addFilter(filter);
            diatortionView.updateFilterGroup();
            runnable = new AnimationRunnable();
            runnable.run();
        }
    }

    public void canceAnimation() {
        if (this.runnable != null) {
            // Clearing filter makes the next drag build a filter for its own direction, and init()
            // swaps the hint's filter for a plain placeholder.
            filter = null;
            this.handler.removeCallbacks(this.runnable);
            this.runnable = null;
            init();
            if (diatortionView instanceof FrameLayout) ((FrameLayout) diatortionView).findViewById(R.id.help_view).setVisibility(View.GONE);
        }
    }

    @Override
    public void init() {
        // Replaces the last filter with a pass-through GPUImageFilter, which the next gesture's
        // removeLast will take out.
        diatortionView.removeLast();
        diatortionView.addFilter(new GPUImageFilter());
        diatortionView.updateFilterGroup();
    }

    private float startX = 0;
    private float startY = 0;
    /**
     * Stays STATE_NONE until the drag passes TOUCH_SLOP and then stays fixed until the finger
     * lifts, so the filter type cannot change mid-gesture.
     */
    private int state = STATE_NONE;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (runnable != null) {
            SettingsApp settingsApp = new SettingsApp(((View) v).getContext());
            settingsApp.setShiftChannelAnimation(false);
        }
        canceAnimation();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = (float) event.getX();
            startY = (float) event.getY();
            state = STATE_NONE;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float sx = (float) startX / v.getWidth();
            float sy = (float) startY / v.getHeight();
            float ex = (float) event.getX() / v.getWidth();
            float ey = (float) event.getY() / v.getHeight();

            // Start minus current, so these are positive when the finger has moved left or up.
            float dx = sx - ex;
            float dy = sy - ey;

            // Each offset keeps its sign but is capped at 0.5 in size; dx = -0.7 becomes -0.5.
            float midXFixed = Math.signum(dx) * Math.min(Math.abs(dx), 0.5f);
            float midYFixed = Math.signum(dy) * Math.min(Math.abs(dy), 0.5f);

            // Both tests can fire on one move; the vertical test runs second, so a diagonal past
            // the slop both ways becomes TOP or BOTTOM.
            if (state == STATE_NONE) {
                if (Math.abs(midXFixed) > TOUCH_SLOP) {
                    state = midXFixed > 0 ? STATE_RIGHT : STATE_LEFT;
                }
                if (Math.abs(midYFixed) > TOUCH_SLOP) {
                    state = midYFixed > 0 ? STATE_BOTTOM : STATE_TOP;
                }
            }
            new StringBuilder().append(state).append(" - ").append(midXFixed).append("    ").append(sx);
            // A drag from x = 600 to x = 500 on a 1000 px view gives sx = 0.6 and dx = 0.1, past
            // the slop, so state is STATE_RIGHT, the center line max(0.6, 0.5) = 0.6, the shift
            // 0.01 and the area ey - 0.1 to ey + 0.1.
            if (state == STATE_RIGHT) {
                // filter is null after the previous gesture or a cancel, so it is built once per
                // gesture and replaces the placeholder.
                if (filter == null) {
                    diatortionView.removeLast();
                    filter = new GPUImageAnaglifDistortionRightlFilter();
                    diatortionView.addFilter(filter);
                    diatortionView.updateFilterGroup();
                }
                // Right and bottom cases keep the center line at 0.5 or beyond; left and top keep
                // it at 0.5 or below.
                filter.setOrtogonalCenter(Math.max(sx, 0.5f));
                filter.setShift(midXFixed * 0.1f);
                filter.setArea(ey - midXFixed, ey + midXFixed);
                diatortionView.requestRender();
            }
            if (state == STATE_LEFT) {
                if (filter == null) {
                    diatortionView.removeLast();
                    filter = new GPUImageAnaglifDistortionLeftFilter();
                    diatortionView.addFilter(filter);
                    diatortionView.updateFilterGroup();
                }
                filter.setOrtogonalCenter(Math.min(sx, 0.5f));
                filter.setShift(midXFixed * 0.1f);
                filter.setArea(ey - midXFixed, ey + midXFixed);
                diatortionView.requestRender();
            }
            if (state == STATE_BOTTOM) {
                if (filter == null) {
                    diatortionView.removeLast();
                    filter = new GPUImageAnaglifDistortionBotomFilter();
                    diatortionView.addFilter(filter);
                    diatortionView.updateFilterGroup();
                }
                // Vertical cases take shift and size from the y offset and place the area along x
                // around the finger's current column.
                filter.setOrtogonalCenter(Math.max(sy, 0.5f));
                filter.setShift(midYFixed * 0.1f);
                filter.setArea(ex - midYFixed, ex + midYFixed);
                diatortionView.requestRender();
            }
            if (state == STATE_TOP) {
                if (filter == null) {
                    diatortionView.removeLast();
                    filter = new GPUImageAnaglifDistortionTopFilter();
                    diatortionView.addFilter(filter);
                    diatortionView.updateFilterGroup();
                }
                filter.setOrtogonalCenter(Math.min(sy, 0.5f));
                filter.setShift(midYFixed * 0.1f);
                filter.setArea(ex - midYFixed, ex + midYFixed);
                diatortionView.requestRender();
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // Leaves the finished filter in the group and appends a new placeholder for the next
            // gesture's removeLast.
            filter = null;
            startX = 0;
            startY = 0;
            state = STATE_NONE;
            diatortionView.addFilter(new GPUImageFilter());
            diatortionView.updateFilterGroup();
        }

        // Returning true for every event keeps the whole gesture coming to this listener.
        return true;
    }
}
