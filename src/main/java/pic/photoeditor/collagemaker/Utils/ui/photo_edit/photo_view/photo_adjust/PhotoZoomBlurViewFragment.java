/*
 * Zoom-blur editing panel: the seek bar percentage sets the blur size, and taps, long presses and
 * drags on the GL surface set the blur centre. Touch positions are converted to bitmap pixels and
 * then to 0..1 fractions of the bitmap size before they reach the filter. A long press enters a
 * point-set mode in which drag moves keep moving the centre, and touches are withheld from the
 * original listener. Applying the panel builds a PhotoAdjustAction that carries the percentage and
 * the centre.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_utils.GPUImageZoomBlurFilter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBasePercentViewFragment;

public class PhotoZoomBlurViewFragment extends PhotoBasePercentViewFragment {
    private GPUImageZoomBlurFilter filter;
    private boolean isPointSetMode = false;

    public PhotoZoomBlurViewFragment(Context context) {
        super(context);
    }

    public PhotoZoomBlurViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoZoomBlurViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureHandler());

    /**
     * Example: on an 800x600 bitmap, a point at pixel (400,150) becomes (0.5,0.25). The filter
     * stays null until updatePercentage runs, so a tap before then ends in the catch below and
     * leaves nothing changed.
     */
    private void onSingleTapView(MotionEvent event) {
        try {
            PointF point1 = convertPointFromGlViewToBitmap(event.getX(), event.getY());

            Bitmap bitmapSrc = gpuImage.getBitmapSrc();
            float[] point2 = new float[]{
                    point1.x / bitmapSrc.getWidth(),
                    point1.y / bitmapSrc.getHeight()
            };

            onSingleTapOnGl(new PointF(point2[0], point2[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the blur centre in the first effect's hsl array as {centerX, centerY}, so the saved
     * action can rebuild the same centre.
     */
    @Override
    public PhotoAdjustAction applyFilterChild() {
        PhotoAdjustAction resultAction = new PhotoAdjustAction("zoom_blur", getSeekBar().getPercent(), getContext());
        ((Effect) resultAction.getFilter().getEffects().get(0)).setHsl(new float[]{filter.getCenterX(), filter.getCenterY()});
        return resultAction;
    }

    /**
     * Swaps the GL surface's touch listener for PointSetTouchListener; touches reach the original
     * listener only through that class.
     */
    @Override
    public void init() {
        super.init();
        getSeekBar().setFromZero(true);
        getSeekBar().setCountItems(10);
        setTitle(R.string.edit_tool_lights_zoom_blur);
        setPurchaseBySubscription(true);

        getGlSurfaceView().setOnTouchListener(new PointSetTouchListener());
    }

    @Override
    public void initMaskFilter() {
        super.initMaskFilter();
    }

    /**
     * The filter is created once and reused, so a blur centre set by earlier taps survives changes
     * to the percentage.
     */
    @Override
    public void updatePercentage(float percentage) {
        if (filter == null) {
            filter = new GPUImageZoomBlurFilter();
        }

        gpuImage.setFilter(filter);
        filter.setBlurSize(percentage);
    }

    protected void onSingleTapOnGl(PointF point){
        new StringBuilder().append("point01 = (").append(point.x).append(";").append(point.y).append(")");
        filter.setCenterX(point.x);
        filter.setCenterY(point.y);
        gpuImage.requestRender();
    }

    protected void subscribeOriginalByLongTouch() {
        // Long press is handled by the gesture detector instead
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.ZoomBlur";
    }

    /**
     * A long press turns on point-set mode and moves the centre at once to the press point. A
     * single tap moves the centre without entering the mode.
     */
    class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            isPointSetMode = true;
            onSingleTapView(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            try {
                onSingleTapView(event);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }

    /**
     * In point-set mode, a move drags the centre, and an up, cancel or outside event ends the
     * mode. The mode is checked again after the gesture detector runs, so a long press detected on
     * this very event is also consumed. The up event that ends the mode falls through to the
     * original listener.
     */
    class PointSetTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isPointSetMode) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_OUTSIDE ||
                        event.getAction() == MotionEvent.ACTION_UP) {
                    isPointSetMode = false;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    onSingleTapView(event);
                }
            }

            gestureDetector.setIsLongpressEnabled(true);
            gestureDetector.onTouchEvent(event);

            if (isPointSetMode) {
                return true;
            }

            return originalTouchListener.onTouch(v, event);
        }
    }
}
