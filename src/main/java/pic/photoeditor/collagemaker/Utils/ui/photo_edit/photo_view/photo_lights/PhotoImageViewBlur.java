/*
 * Shows a photo with a selectively blurred overlay. Setting the image starts a background blur
 * task; once the task delivers, onDraw paints the presenter's mask in image coordinates and
 * composites the blurred bitmap over it with DST_ATOP. Touches reach a rotate, scale and scroll
 * controller, which forwards the gestures to the current presenter; the presenter owns the mask
 * shape, and the setType methods swap it for another. The bitmap and bitmapBlur fields double as
 * the load state: bitmapBlur holds the same reference as bitmap until a blur arrives, and again
 * after getBitmapFormated bakes the blur in. After a release or a type change, the outline drawn
 * by onDrawArea fades out over 500 ms, driven by an animation whose only job is to keep
 * invalidating the view.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.ImageViewSafe;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoRotateController;

public class PhotoImageViewBlur extends ImageViewSafe {

    /**
     * Length in ms of the outline fade after a release, and of the invalidate animation that
     * drives it.
     */
    private final static int ANIMATION_DURATION = 500;
    private boolean isTouchNow = false;
    private Bitmap bitmap;
    /**
     * Holds the same reference as bitmap while no blur is ready, and isBlurLoaded tests exactly
     * that identity.
     */
    private Bitmap bitmapBlur;
    /**
     * Time in ms of the last release or type change; onDraw measures the fade from it.
     */
    private long lastTouch;
    private Paint paintBase = new Paint();
    private Paint paintBitmap = new Paint();
    private PhotoGaussianBlurPresenter presenter = new PhotoGaussianBlurPresenter();
    private RectF rectClip = new RectF();
    private BlurTaskImpl loadTask;
    /**
     * Gestures go to whichever presenter is current, together with the source bitmap; the null
     * checks drop gestures that arrive before an image is set.
     */
    private PhotoRotateController rotateController = new PhotoRotateController(getContext()) {
        @Override
        public void onRotation(double angleOffset, Point center, Point centerOffset) {
            if (bitmap != null && presenter != null) {
                presenter.onRotation(angleOffset, center, centerOffset, bitmap);
            }
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            if (bitmap != null && presenter != null) {
                presenter.onScale(scaleGestureDetector, bitmap);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY) {
            if (bitmap != null && presenter != null) {
                presenter.onScroll(start, current, distanceX, distanceY, bitmap, getImageMatrix());
            }
            return true;
        }
    };
    private boolean showOriginal = false;

    public PhotoImageViewBlur(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoImageViewBlur(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only a task that is not already cancelled gets cancelled, with thread interruption allowed.
     */
    public void cancelLoadTask() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Bakes the blur into the source bitmap itself, so bitmap must be mutable. The presenter's
     * mask is drawn onto it and the blur is composited over that. The blur is then recycled and
     * bitmapBlur points at bitmap again, which makes isBlurLoaded false, so later touches and type
     * switches have no effect. With no blur loaded, the source comes back untouched.
     */
    public Bitmap getBitmapFormated() {
        if (bitmapBlur == null || bitmapBlur == bitmap) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        presenter.onDraw_(canvas);
        canvas.restore();
        Matrix matrix = new Matrix();
        // The 2x scale maps each blur pixel onto a 2x2 block, so a blur of half the source's width
        // and height covers it exactly, as in onDraw.
        matrix.setScale(2, 2);
        canvas.drawBitmap(bitmapBlur, matrix, paintBitmap);
        if (bitmapBlur != null && !bitmapBlur.isRecycled() && bitmap != bitmapBlur) {
            bitmapBlur.recycle();
            bitmapBlur = bitmap;
        }
        return bitmapBlur;
    }

    public Bitmap getMaskBitmap(Bitmap bitmap) {
        Bitmap bitmapMask = null;
        // try smaller mask sizes until the allocation succeeds
        for (int i = 2; i < 30; i++) {
            try {
                if (bitmapMask != null && !bitmapMask.isRecycled()) {
                    bitmapMask.recycle();
                }
                // The divisor i starts at 2 and grows after each failed allocation, so a 4000x3000
                // source first tries 2000x1500, then 1333x1000. A zero dimension also throws and
                // moves on to the next divisor, and null is returned if every divisor up to 29
                // fails.
                bitmapMask = Bitmap.createBitmap(bitmap.getWidth() / i, bitmap.getHeight() / i, Bitmap.Config.ARGB_8888);
                break;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (bitmapMask == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmapMask);
        // Scaling by the mask-to-source ratio (0.5 for divisor 2) lets the presenter draw in
        // source pixel coordinates, as it does in onDraw.
        canvas.scale(bitmapMask.getWidth() * 1f / bitmap.getWidth(), bitmapMask.getHeight() * 1f / bitmap.getHeight());
        // The red fill is the mask background, and the presenter draws its shape over it.
        canvas.drawColor(Color.RED);
        presenter.onDraw_(canvas);
        return bitmapMask;
    }

    /**
     * Ignored until a blur has loaded; it restarts the fade timer and animation so the new mode's
     * outline is shown briefly.
     */
    public void setTypeTotal() {
        if (isBlurLoaded()) {
            presenter = null;
            presenter = new PhotoGaussianBlurPresenterTotal();
            updateLastTouchForce();
            invalidate();
        }
    }

    private void init() {
        paintBitmap = new Paint();
        paintBitmap.setAntiAlias(true);
        // Over the presenter's drawing, DST_ATOP gives color = destination·sourceAlpha + source·(1
        // − destinationAlpha). The result keeps what the presenter painted where it is opaque,
        // shows the blur where it left transparency, and blends the two at partial alpha.
        paintBitmap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        paintBase = new Paint();
        paintBase.setAntiAlias(true);
        presenter.onInit(getContext());
    }

    /**
     * False before any image is set, when both fields are null, and also while the blur is pending
     * or after it has been baked in.
     */
    public boolean isBlurLoaded() {
        return bitmap != bitmapBlur;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // super draws the unblurred image; a failure there is logged so the overlay can still
            // be attempted.
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With showOriginal set, only that unblurred image stays on screen.
        if (showOriginal) {
            return;
        }
        Matrix matrix = new Matrix(getImageMatrix());
        if (bitmap != null && !bitmap.isRecycled()) {
            // The bitmap bounds, mapped through the image matrix, give its on-screen rectangle;
            // clipping to it keeps the mask and blur out of the empty margins around the image.
            rectClip.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rectClip);
            canvas.clipRect(rectClip);
        } else {
            return;
        }
        canvas.save();
        // From here on, drawing uses source bitmap pixel coordinates.
        canvas.concat(matrix);
        if (bitmapBlur == null || bitmapBlur.isRecycled() || bitmapBlur == bitmap) {
            return;
        }
        canvas.save();
        // The presenter draws inside its own save and restore, so any transform it applies does
        // not affect the blur draw.
        presenter.onDraw_(canvas);
        canvas.restore();
        Matrix m = new Matrix();
        m.setScale(2, 2);
        canvas.drawBitmap(bitmapBlur, m, paintBitmap);
        canvas.restore();
        // The outline is fully opaque (255) while touching. After release its alpha falls
        // linearly: 250 ms later it is 255 − 250·255/500 = 128, and after 500 ms the outline is no
        // longer drawn.
        if (isTouchNow) {
            presenter.onDrawArea(canvas, matrix, 255);
        } else {
            long diff = System.currentTimeMillis() - lastTouch;
            if (diff < ANIMATION_DURATION) {
                presenter.onDrawArea(canvas, matrix, 255 - (int) (diff * 255 / ANIMATION_DURATION));
            }
        }
    }

    /**
     * Returns true for every event, even before the blur loads, so the view keeps receiving the
     * whole gesture stream; exceptions are logged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (isBlurLoaded()) {
                rotateController.onTouchEvent(event);
                updateIsTouchNow(event);
                updateLastTouch(event);
                postInvalidate();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Frees the blur only when it is a separate bitmap, so the displayed source stays alive; the
     * field still references the recycled bitmap, and onDraw's isRecycled check skips it.
     */
    public void recycle() {
        if (bitmapBlur != null && !bitmapBlur.isRecycled() && bitmapBlur != bitmap) {
            bitmapBlur.recycle();
        }
    }

    /**
     * Resets the load state by pointing bitmapBlur at the new source and gives the presenter the
     * new size. Any running blur task is replaced by a new one on the shared thread pool.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        bitmapBlur = bitmap;
        presenter.onResetMaskSize(bitmap);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new BlurTaskImpl();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bm);
    }

    /**
     * Changes the displayed image without resetting the blur state or starting a task; the
     * finished blur task uses it.
     */
    public void setImageBitmapSuper(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    public void setTypeLinear() {
        if (isBlurLoaded()) {
            presenter = new PhotoGaussianBlurPresenterLine();
            presenter.onInit(getContext());
            presenter.onResetMaskSize(bitmap);
            updateLastTouchForce();
            invalidate();
        }
    }

    public void setTypeRadial() {
        if (isBlurLoaded()) {
            presenter = new PhotoGaussianBlurPresenter();
            presenter.onInit(getContext());
            presenter.onResetMaskSize(bitmap);
            updateLastTouchForce();
            invalidate();
        }
    }

    /**
     * The animation transforms nothing; each of its frames during the 500 ms posts an invalidate,
     * so onDraw repaints the fading outline.
     */
    private void startUpdateAnimation() {
        clearAnimation();
        PhotoBlurInvalidateAnimation invalidateAnimation = new PhotoBlurInvalidateAnimation();
        invalidateAnimation.setDuration(ANIMATION_DURATION);
        startAnimation(invalidateAnimation);
    }

    /**
     * DOWN and MOVE mark a touch in progress, UP, CANCEL and OUTSIDE end it, and other actions
     * leave the flag unchanged.
     */
    private void updateIsTouchNow(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            isTouchNow = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            isTouchNow = false;
        }
    }

    private void updateLastTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            updateLastTouchForce();
        }
    }

    /**
     * Restarts the fade from now; the blur task and the type switches also call it.
     */
    public void updateLastTouchForce() {
        lastTouch = System.currentTimeMillis();
        startUpdateAnimation();
    }

    class BlurTaskImpl extends PhotoBlur.BlurTask {
        private BlurTaskImpl() {
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            try {
                return super.doInBackground(params);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Hides a sibling view with id waiter in the parent, if one exists.
         */
        public void hideWaiter() {
            if (getParent() != null && getParent() instanceof ViewGroup) {
                View view = ((ViewGroup) getParent()).findViewById(R.id.waiter);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Cleared first so cancelLoadTask and setImageBitmap no longer see a finished task.
            loadTask = null;
            // A cancelled result is recycled, unless it is the source itself, and then discarded.
            if (isCancelled() && bitmap != null && !bitmap.isRecycled() && bitmap != PhotoImageViewBlur.this.bitmap) {
                bitmap.recycle();
                return;
            }
            presenter.onResetMaskSize(PhotoImageViewBlur.this.bitmap);
            hideWaiter();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmapBlur = bitmap;
                // Re-setting the source through super refreshes the image without restarting the
                // blur task, as the overridden setImageBitmap would.
                PhotoImageViewBlur.this.setImageBitmapSuper(PhotoImageViewBlur.this.bitmap);
            }
            PhotoImageViewBlur.this.invalidate();
            updateLastTouchForce();
            super.onPostExecute(bitmap);
        }
    }

    class PhotoBlurInvalidateAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            postInvalidate();
        }
    }

    public void showOriginal(boolean has) {
        this.showOriginal = has;
        invalidate();
    }

}
