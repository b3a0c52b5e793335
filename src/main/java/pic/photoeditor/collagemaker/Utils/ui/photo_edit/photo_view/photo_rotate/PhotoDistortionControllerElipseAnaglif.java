/*
 * Lets the user drag out an elliptical anaglyph effect on the photo. Until the first touch, it
 * plays a looping hint that performs the drag by itself. The current GPUImageAnaglifElipsFilter
 * sits at the end of the view's filter group. Both touch and the hint set its two points in 0..1
 * view fractions and then ask for a render. The hint is a runnable on a main-looper handler that
 * re-posts itself while the runnable field is set, on the same thread that delivers touch events.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifElipsFilter;

public class PhotoDistortionControllerElipseAnaglif implements PhotoDistortionController {

    private PhotoDiatortionView diatortionView;
    private GPUImageAnaglifElipsFilter filter;
    private float TOUCH_SLOP = 0.03f;
    private Handler handler = new Handler(Looper.getMainLooper());

    public PhotoDistortionControllerElipseAnaglif(PhotoDiatortionView diatortionView) {
        this.diatortionView = diatortionView;
    }

    @Override
    public void init() {
        // Drops the last filter before adding a fresh zero-size one, so calling init again
        // replaces the controller's filter rather than stacking another.
        diatortionView.removeLast();
        createNewFilter();
    }

    /** Moves the finger hint over the picture in a 7 second loop and applies the matching filter. */
    class AnimationRunnable implements Runnable {
        /**
         * Set on the first run; later runs use the time elapsed since then, so the hint's position
         * follows the clock, not how often the handler calls back.
         */
        private long startTime = -1;

        public void run() {
            View v = ((FrameLayout) diatortionView).findViewById(R.id.help_view);

            v.setVisibility(View.VISIBLE);
            int fw = ((FrameLayout) v.getParent()).getWidth();
            int fh = ((FrameLayout) v.getParent()).getHeight();
            View glView = ((FrameLayout) diatortionView).findViewById(R.id.gl_surface_view);
            int w = glView.getWidth(), h = glView.getHeight();

            // The picture view is centered in its parent, so half the size difference is its
            // top-left offset; the hint's margins start there.
            int tm = (fh - h) / 2;
            FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) v.getLayoutParams();
            l.leftMargin = (fw - w) / 2;
            l.topMargin = tm;

            PointF s = new PointF(0.1f, 0.1f);
            PointF e = new PointF(0.9f, 0.9f);
            double c;
            if (filter == null) {
                diatortionView.removeLast();
                filter = new GPUImageAnaglifElipsFilter();
                diatortionView.addFilter(filter);
                diatortionView.updateFilterGroup();

            }
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            }
            // c is the progress from s to e: 0 for the first 500 ms, rising to 1 over 500..3500
            // ms, held at 1 until 4000 ms, then falling back to 0 by 7000 ms; at 2000 ms, d = 1500
            // and c = 0.5, which puts the point at (0.5, 0.5).
            c = 0.0;
            long duration = (System.currentTimeMillis() - startTime) % 7000;
            if (duration >= 0 && duration < 500) {
                v.setBackgroundResource(R.drawable.finger1);
            }
            if (duration >= 500 && duration < 3500) {
                double d = duration - 500;
                v.setBackgroundResource(R.drawable.finger2);
                c = (double) (d * 1) % 3000.0;
                c = c / 3000.0;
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

            // At c = 0.5 on a 1000 px wide picture this adds (0.1 + 0.8 * 0.5) * 1000 = 500 px to
            // the centering offset.
            l.leftMargin += (int) ((s.x + (e.x - s.x) * c) * w);

            l.topMargin += (int) ((s.y + (e.y - s.y) * c) * h);

            // Bottom and right margins are derived from the left and top ones so the hint keeps
            // its own size inside the parent.
            l.bottomMargin = (fh - l.topMargin - v.getHeight());
            l.rightMargin = (fw - l.leftMargin - v.getWidth());


            // The ellipse always starts at (0.1, 0.1) and its far corner follows the hint, so the
            // effect grows and shrinks with the finger image.
            filter.setPosition((float) s.x, (float) s.y, (float) (s.x + (e.x - s.x) * c),
                    (float) (s.y + (e.y - s.y) * c));
            diatortionView.requestRender();


            // Re-posts at once; the loop ends only when canceAnimation nulls runnable and removes
            // the pending callback.
            if (runnable != null) {
                handler.post(this);
            }
            v.setLayoutParams(l);
            v.requestLayout();
            ((FrameLayout) v.getParent()).requestLayout();
        }
    }

    /**
     * Non-null only while the hint is running; onTouch and the re-post check both depend on that.
     */
    private Runnable runnable;

    public void animate() {
        SettingsApp settingsApp = new SettingsApp(((View) diatortionView).getContext());
        if (settingsApp.getShiftChannelAnimation()) {
            diatortionView.removeLast();
            filter = new GPUImageAnaglifElipsFilter();
            diatortionView.addFilter(filter);
            diatortionView.updateFilterGroup();
            runnable = new AnimationRunnable();
            runnable.run();
        }
    }

    /**
     * This does nothing unless the hint is running. Clearing runnable stops the re-posting, and
     * createNewFilter() then installs a fresh filter.
     */
    public void canceAnimation() {
        if (this.runnable != null) {
            filter = null;
            // Takes out the hint's filter so createNewFilter leaves a single controller filter at
            // the end of the group.
            diatortionView.removeLast();
            this.handler.removeCallbacks(this.runnable);
            this.runnable = null;
            createNewFilter();
            if (diatortionView instanceof FrameLayout) ((FrameLayout) diatortionView).findViewById(R.id.help_view).setVisibility(View.GONE);
        }
    }


    private float startX = 0;
    private float startY = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (runnable != null) {
            // A touch during the hint turns the stored setting off, so later animate() calls no
            // longer start it.
            SettingsApp settingsApp = new SettingsApp(((View) v).getContext());
            settingsApp.setShiftChannelAnimation(false);
        }
        // Runs on every event and does nothing once the hint has stopped.
        canceAnimation();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = (float) event.getX();
            startY = (float) event.getY();
            // A zero rectangle resets the current filter so the new drag starts with no visible
            // ellipse.
            filter.setPosition(0, 0, 0, 0);
            diatortionView.requestRender();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A drag from (100, 200) to (500, 600) on a 1000 x 800 view gives (0.1, 0.25, 0.5,
            // 0.75).
            filter.setPosition((float) startX / v.getWidth(), (float) startY / v.getHeight(),
                    (float) event.getX() / v.getWidth(), (float) event.getY() / v.getHeight());
            diatortionView.requestRender();
        }
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // No removeLast here: the finished ellipse stays in the group and a fresh zero-size
            // filter goes on top for the next drag.
            createNewFilter();
            startX = 0;
            startY = 0;
        }

        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this listener.
        return true;
    }

    /**
     * Appends without removing, so each caller decides whether the previous filter stays.
     */
    private void createNewFilter() {
        filter = new GPUImageAnaglifElipsFilter();
        filter.setPosition(0, 0, 0, 0);
        diatortionView.addFilter(filter);
        diatortionView.updateFilterGroup();
        diatortionView.requestRender();
    }

}
