/*
 * Drives ellipse distortions on a PhotoDiatortionView. Each touch gesture positions the newest
 * GPUImageElipsFilter between the touch-down point and the finger, and each release appends a
 * fresh filter so the finished one stays in the group. init must run before the first touch,
 * because onTouch dereferences the filter that init creates. When the finger-animation setting is
 * on, animate runs a looping demo that moves a help_view finger image and the filter along a
 * diagonal, reposting itself on the main handler. The first touch cancels the demo, turns the
 * setting off and replaces the demo filter.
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
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageElipsFilter;

public class PhotoDistortionControllerElipse implements PhotoDistortionController {
    private float                  startX       = 0;
    private float                  startY       = 0;
    private float                  TOUCH_SLOP   = 0.03f;
    private PhotoDiatortionView    diatortionView;
    /**
     * The filter being positioned, kept as the last one in the view's group; createNewFilter and
     * the demo replace it.
     */
    private GPUImageElipsFilter filter;
    private Handler                handler      = new Handler(Looper
            .getMainLooper());
    /**
     * Non-null only while the demo runs. The frames repost only while it is set, and onTouch uses
     * it to detect a touch during the demo.
     */
    private Runnable                       runnable;

    public PhotoDistortionControllerElipse(PhotoDiatortionView diatortionView) {
        this.diatortionView = diatortionView;
    }

    /**
     * Acts only when SettingsApp reports the finger animation as enabled. It swaps the view's last
     * filter for a demo filter and runs the first frame synchronously, and each frame then posts
     * the next. The view must be a FrameLayout that contains help_view and gl_surface_view.
     */
    public void animate() {
        SettingsApp settings = new SettingsApp(((View)diatortionView).getContext());
        boolean flag = settings.getFingerAnimation();
        if (flag) {
            this.diatortionView.removeLast();
            this.filter = new GPUImageElipsFilter();
            this.diatortionView.addFilter(filter);
            this.diatortionView.updateFilterGroup();
            runnable = new AnimationRunnable();
            runnable.run();
        }
    }

    /**
     * Does nothing unless the demo is running. Otherwise it drops the demo filter, stops
     * reposting, starts a fresh filter and hides help_view.
     */
    public void canceAnimation() {
        if (runnable == null) {
            return;
        }
        filter = null;
        diatortionView.removeLast();
        handler.removeCallbacks(runnable);
        runnable = null;
        createNewFilter();
        if (diatortionView instanceof FrameLayout) {
            ((FrameLayout) diatortionView).findViewById(R.id.help_view)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * One frame per run on a 7000 ms cycle: 0–500 ms shows finger1 at the start, 500–3500 moves
     * the phase from 0 to 1, 3500–4000 holds at the end, and 4000–7000 moves back from 1 to 0.
     * Example: at 2000 ms the phase is (2000-500)/3000 = 0.5, so the filter center sits at (0.5,
     * 0.5) and the finger offset is half the surface size.
     */
    class AnimationRunnable implements Runnable {
        private long startTime = -1;

        private AnimationRunnable() {
        }

        @Override
        public void run() {
            View view = ((FrameLayout) diatortionView)
                    .findViewById(R.id.help_view);
            view.setVisibility(View.VISIBLE);
            FrameLayout parnt = (FrameLayout) view.getParent();
            int parentWidth = parnt.getWidth();
            int parentHeight = parnt.getHeight();
            View glView = ((FrameLayout) diatortionView).findViewById(R.id.gl_surface_view);
            int width = glView.getWidth();
            int height = glView.getHeight();
            // The margins start at the corner of a surface centered in help_view's parent, so the
            // finger offset added below is relative to the GL surface.
            int topMargin = (parentHeight - height) / 2;
            FrameLayout.LayoutParams margin = (FrameLayout.LayoutParams) view
                    .getLayoutParams();
            margin.leftMargin = (parentWidth - width) / 2;
            margin.topMargin = topMargin;
            PointF startPointNorm = new PointF(0.1f, 0.1f);
            PointF endPointNorm = new PointF(0.9f, 0.9f);
            if (filter == null) {
                diatortionView.removeLast();
                GPUImageElipsFilter filter = new GPUImageElipsFilter();
                PhotoDistortionControllerElipse.this.filter = filter;
                diatortionView.addFilter(PhotoDistortionControllerElipse.this.filter);
                diatortionView.updateFilterGroup();
            }
            // The first frame fixes the cycle start. The same instance is reposted, so the value
            // carries across frames.
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            }
            long timeElapsed = (System.currentTimeMillis() - startTime) % 7000;
            double phase = 0;
            if (timeElapsed >= 0 && timeElapsed < 500) {
                view.setBackgroundResource(R.drawable.finger1);
            }
            if (timeElapsed >= 500 && timeElapsed < 3500) {
                double shiftTime = timeElapsed - 500;
                view.setBackgroundResource(R.drawable.finger2);
                phase = shiftTime * 1d % 3000.0 / 3000.0;
            }
            if (timeElapsed >= 3500 && timeElapsed < 4000) {
                view.setBackgroundResource(R.drawable.finger2);
                phase = 1;
            }
            if (timeElapsed >= 4000 && timeElapsed < 7000) {
                double shiftTime = timeElapsed - 500 - 3000 - 500;
                phase = 1 - (shiftTime * 1d % 3000.0 / 3000.0);
                view.setBackgroundResource(R.drawable.finger2);
            }
            margin.leftMargin += (int) ((startPointNorm.x + (endPointNorm.x - startPointNorm.x) * phase)
                    * width);
            margin.topMargin += (int) ((startPointNorm.y + (endPointNorm.y - startPointNorm.y) * phase)
                    * height);
            // The bottom and right margins mirror the new left and top so that the margin box
            // keeps help_view's current size.
            margin.bottomMargin = parentHeight - margin.topMargin
                    - view.getHeight();
            margin.rightMargin = parentWidth - margin.leftMargin
                    - view.getWidth();
            double centerX = startPointNorm.x + (endPointNorm.x - startPointNorm.x) * phase;
            double centerY = startPointNorm.y + (endPointNorm.y - startPointNorm.y) * phase;
            // The start stays fixed at (0.1, 0.1) while the center follows the finger, the same
            // two-point form that onTouch uses.
            filter.setPosition(startPointNorm.x, startPointNorm.y, (float)centerX, (float)centerY);
            diatortionView.requestRender();
            // The frame reposts only while runnable is set, so canceAnimation's removeCallbacks
            // plus nulling stops the loop.
            if (runnable != null) {
                handler.post(this);
            }
            view.setLayoutParams(margin);
            view.requestLayout();
            parnt.requestLayout();
        }
    }

    /**
     * Replaces the view's last filter with a new filter at zero position.
     */
    @Override
    public void init() {
        diatortionView.removeLast();
        createNewFilter();
    }

    /**
     * A touch during the demo switches the finger-animation setting off permanently, and
     * canceAnimation then ends the demo; without a demo, canceAnimation does nothing. Example: on
     * a 400x200 view, a down at (100,50) and a move to (300,150) give setPosition(0.25, 0.25,
     * 0.75, 0.75).
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (runnable != null) {
            new SettingsApp(v.getContext()).setFingerAnimation(false);
        }
        canceAnimation();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
            filter.setPosition(0, 0, 0, 0);
            diatortionView.requestRender();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float startXNorm = startX / v.getWidth();
            float startYNorm = startY / v.getHeight();
            float centerXNorm = event.getX() / v.getWidth();
            float centerYNorm = event.getY() / v.getHeight();
            filter.setPosition(startXNorm, startYNorm, centerXNorm, centerYNorm);
            diatortionView.requestRender();
        }

        // A release appends a new filter instead of resetting this one, so each finished drag
        // remains in the group and the next drag stacks another distortion.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            createNewFilter();
            startX = 0;
            startY = 0;
        }
        return true;
    }

    /**
     * Appends without removing, so each call grows the view's filter group by one; init and
     * canceAnimation call removeLast first to replace instead.
     */
    private void createNewFilter() {
        filter = new GPUImageElipsFilter();
        filter.setPosition(0, 0, 0, 0);
        diatortionView.addFilter(filter);
        diatortionView.updateFilterGroup();
        diatortionView.requestRender();
    }

}
