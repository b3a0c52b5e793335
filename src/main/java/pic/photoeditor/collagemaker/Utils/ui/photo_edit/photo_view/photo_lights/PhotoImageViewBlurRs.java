/*
 * Shows the same blur overlay as the background-task version, but the blurred bitmap is supplied
 * from outside through setImageBlur and is drawn at 1:1 scale, so it must match the source size.
 * setImageBitmap only records the source; the first setImageBlur call starts the outline fade and
 * hides the waiter. The presenter draws the mask in source coordinates, the blur is composited
 * over it with DST_ATOP, and gestures reach the presenter through the rotate controller. Whether
 * bitmap and bitmapBlur are the same reference again serves as the load state, which
 * getBitmapFormated collapses by baking the blur into bitmap.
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

public class PhotoImageViewBlurRs extends ImageViewSafe {

    private final static int ANIMATION_DURATION = 500;
    private boolean isTouchNow = false;
    private Bitmap bitmap;
    /**
     * Null until setImageBlur is called; it equals bitmap only after getBitmapFormated, or when
     * the source itself is passed in.
     */
    private Bitmap bitmapBlur;
    private long lastTouch;
    private Paint paintBase = new Paint();
    private Paint paintBitmap = new Paint();
    private PhotoGaussianBlurPresenter presenter = new PhotoGaussianBlurPresenter();
    private RectF rectClip = new RectF();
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

    public PhotoImageViewBlurRs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoImageViewBlurRs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Hides a sibling view with id waiter in the parent; called when the first blur arrives.
     */
    public void hideWaiter() {
        if (getParent() != null && getParent() instanceof ViewGroup) {
            View view = ((ViewGroup) getParent()).findViewById(R.id.waiter);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Mutates bitmap in place with the mask and the blur, then recycles the blur and points
     * bitmapBlur at bitmap, so isBlurLoaded turns false.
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
        // Identity scale: the blur must already be the size of the source.
        matrix.setScale(1, 1);
        canvas.drawBitmap(bitmapBlur, matrix, paintBitmap);
        if (bitmapBlur != null && !bitmapBlur.isRecycled() && bitmap != bitmapBlur) {
            bitmapBlur.recycle();
            bitmapBlur = bitmap;
        }
        return bitmapBlur;
    }

    public Bitmap getMaskBitmap(Bitmap bitmap) {
        int i = 2;
        Bitmap bitmapMask = null;
        while (i < 30) {
            try {
                if (bitmapMask != null && !bitmapMask.isRecycled()) {
                    bitmapMask.recycle();
                    i++;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                i++;
            }
            bitmapMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (bitmapMask == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmapMask);
        canvas.scale(bitmapMask.getWidth() * 1f / bitmap.getWidth(), bitmapMask.getHeight() * 1f / bitmap.getHeight());
        // The red fill is the mask background, and the presenter draws its shape over it in source
        // coordinates.
        canvas.drawColor(Color.RED);
        presenter.onDraw_(canvas);
        return bitmapMask;
    }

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
        // Filtering and dithering smooth the full-size blur when the image matrix scales it.
        paintBitmap.setFilterBitmap(true);
        paintBitmap.setDither(true);
        paintBitmap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        paintBase = new Paint();
        paintBase.setAntiAlias(true);
        paintBase.setFilterBitmap(true);
        paintBase.setDither(true);
        presenter.onInit(getContext());
    }

    /**
     * True as soon as a source is set while bitmapBlur is still null, so gestures are accepted
     * before any blur arrives. False when both fields are null or once the blur has been baked in.
     */
    public boolean isBlurLoaded() {
        return bitmap != bitmapBlur;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (showOriginal) {
            return;
        }
        Matrix matrix = new Matrix(getImageMatrix());
        if (bitmap != null && !bitmap.isRecycled()) {
            // Clipping to the image's on-screen rectangle keeps the mask and blur inside the
            // picture.
            rectClip.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rectClip);
            canvas.clipRect(rectClip);
        } else {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        // Nothing is drawn beyond the source until a separate, live blur exists.
        if (bitmapBlur == null || bitmapBlur.isRecycled() || bitmapBlur == bitmap) {
            return;
        }
        canvas.save();
        presenter.onDraw_(canvas);
        canvas.restore();
        Matrix m = new Matrix();
        m.setScale(1, 1);
        canvas.drawBitmap(bitmapBlur, m, paintBitmap);
        canvas.restore();
        // Full alpha while touching; after release the alpha falls linearly, for example to 128 at
        // 250 ms, and the outline is gone after 500 ms.
        if (isTouchNow) {
            presenter.onDrawArea(canvas, matrix, 255);
        } else {
            long diff = System.currentTimeMillis() - lastTouch;
            if (diff < ANIMATION_DURATION) {
                presenter.onDrawArea(canvas, matrix, 255 - (int) (diff * 255 / ANIMATION_DURATION));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures and touch state change only when isBlurLoaded is true; every event is consumed
        // and any exception is logged.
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

    public void recycle() {
        // Leaves the source alive by recycling only a separate blur.
        if (bitmapBlur != null && !bitmapBlur.isRecycled() && bitmapBlur != bitmap) {
            bitmapBlur.recycle();
        }
    }

    public void showOriginal(boolean has) {
        this.showOriginal = has;
        invalidate();
    }

    /**
     * Only records the source; the blur and the presenter's mask size are left alone until
     * setImageBlur.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
    }

    /**
     * A null current blur marks the first delivery, which starts the fade and hides the waiter.
     * Every call resets the presenter's mask size to the source and redraws, and passing the
     * source itself makes isBlurLoaded false.
     */
    public void setImageBlur(Bitmap bitmapBlur) {
        if (this.bitmapBlur == null) {
            updateLastTouchForce();
            hideWaiter();
        }
        this.bitmapBlur = bitmapBlur;
        presenter.onResetMaskSize(bitmap);
        invalidate();
    }

    public void setImageBitmapSuper(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    /**
     * Ignored until isBlurLoaded; a fresh presenter is initialised and sized to the source, then
     * the fade restarts.
     */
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
     * Each frame of this 500 ms animation posts an invalidate, so the fading outline is repainted.
     */
    private void startUpdateAnimation() {
        clearAnimation();
        PhotoBlurRsInvalidateAnimation invalidateAnimation = new PhotoBlurRsInvalidateAnimation();
        invalidateAnimation.setDuration(ANIMATION_DURATION);
        startAnimation(invalidateAnimation);
    }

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

    public void updateLastTouchForce() {
        lastTouch = System.currentTimeMillis();
        startUpdateAnimation();
    }

    class PhotoBlurRsInvalidateAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            postInvalidate();
        }
    }
}
