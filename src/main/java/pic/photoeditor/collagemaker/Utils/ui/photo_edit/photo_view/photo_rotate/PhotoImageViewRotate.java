/*
 * Shows a bitmap that the user straightens within -25 to 25 degrees, either by a two-finger
 * rotation or by dragging one finger around the view centre. Touches go to an anonymous
 * PhotoRotateController whose callbacks turn movement into an angle delta, add it to oldRotation,
 * clamp it and pass it to setRotationCustomNotify, which only updates the fragment's seek bar and
 * percent scroller. setRotationCustom is what changes the picture: it fits the image to the view
 * width, rotates it about the centre and zooms by getScaleNeeded so no empty corners show, then
 * stores the angle. The view sizes itself to the bitmap's aspect ratio and draws a grid and border
 * on top.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.GreedView;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoRotateController;

public class PhotoImageViewRotate extends ImageView {

    private int colorGrid = Color.argb(102, 255, 255, 255);
    /**
     * -1 as an ARGB int is opaque white; it is used for the border lines in onDraw.
     */
    private int colorRect = -1;
    private boolean isDrawGrid = true;
    /**
     * Angle in degrees last applied by setRotationCustom; gesture deltas are added to it, and
     * onLayout reapplies it after a size change.
     */
    private float oldRotation = 0;
    private float oldScale = 1;
    private PhotoRotateController rotateController;
    private PhotoRotateViewFragment rotateViewFragment;
    private Paint paint = new Paint();
    Rect rectInt = new Rect();
    private GreedView greedView;

    public PhotoImageViewRotate(Context context) {
        super(context);
        init();
    }

    public PhotoImageViewRotate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoImageViewRotate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns null when there is no drawable or it is not a BitmapDrawable, which makes onMeasure
     * fall back to normal ImageView measuring.
     */
    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * Rebuilds the current rotation and fill zoom about the centre of the given size; the zoom
     * factor comes from this view's own width and height, so it matches only sizes with the same
     * aspect ratio.
     */
    public Matrix getRotateMatrix(int width, int height) {
        Matrix matrix = new Matrix();
        float scale = getScaleNeeded(oldRotation);
        matrix.postRotate(oldRotation, width / 2, height / 2);
        matrix.postScale(scale, scale, width / 2, height / 2);
        return matrix;
    }

    public float getOldRotation() {
        return oldRotation;
    }

    /**
     * Works out how much a rotated image must be enlarged to still cover the whole view. The view
     * corners (0,0), (w,0) and (0,h) are mapped back through the inverse rotation, and scaleDot
     * measures how far each one lands beyond the left or top edge, relative to half the width or
     * height. Example: a 200x200 view at 10 degrees maps (0,0) to about (-15.9, 18.9), which gives
     * (100 + 15.9) / 100 ≈ 1.16.
     */
    public float getScaleNeeded(float rotation) {
        Matrix sourceMatrix = new Matrix();
        Matrix invertMatrix = new Matrix();
        sourceMatrix.postRotate(rotation, getWidth() / 2, getHeight() / 2);
        sourceMatrix.invert(invertMatrix);
        float[] ptsDest = new float[]{0, 0, getWidth(), 0, 0, getHeight()};
        invertMatrix.mapPoints(ptsDest);

        // Starting at 1 means the result never shrinks the image; at 0 degrees every corner maps
        // to itself and 1 is returned.
        float min = 1;
        min = scaleDot(ptsDest[0], ptsDest[1], min);
        min = scaleDot(ptsDest[2], ptsDest[3], min);
        min = scaleDot(ptsDest[4], ptsDest[5], min);
        return min;
    }

    private void init() {
        rotateController = new PhotoRotateController(getContext()) {
            private PointF lastScroll = null;
            // Set while a two-finger rotation is in progress, so that one-finger scroll rotation
            // is ignored in the meantime.
            private boolean isInRotation = false;

            @Override
            public boolean onDown(MotionEvent e) {
                // Forgets the previous drag point, so a new touch does not jump from where the
                // last gesture ended.
                lastScroll = null;
                return super.onDown(e);
            }

            @Override
            public void onRotation(double angle, Point rotationPoint, Point anchorPoint) {
                // The controller reports radians, but setRotateDiff works in degrees.
                setRotateDiff((float) (angle * 180 / Math.PI));
                super.onRotation(angle, rotationPoint, anchorPoint);
            }

            @Override
            public void onRotationGestureEnded(double totalAngle, double totalScale, Point rotationPoint, Point anchorPoint) {
                isInRotation = false;
                lastScroll = null;
                super.onRotationGestureEnded(totalAngle, totalScale, rotationPoint, anchorPoint);
            }

            @Override
            public void onRotationGestureStarted(double angle, Point rotationPoint, Point anchorPoint) {
                isInRotation = true;
                lastScroll = null;
                super.onRotationGestureStarted(angle, rotationPoint, anchorPoint);
            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
                if (!isInRotation) {
                    if (lastScroll != null) {
                        Point rotateCenter = new Point(PhotoImageViewRotate.this.getWidth() / 2,
                                PhotoImageViewRotate.this.getHeight() / 2);
                        // Angle of each touch point around the view centre; atan2 takes the x
                        // offset first, so the angle is measured from the vertical axis.
                        float rot1 = (float) Math.toDegrees(Math.atan2(lastScroll.x - rotateCenter.x, lastScroll.y - rotateCenter.y));
                        float rot2 = (float) Math.toDegrees(Math.atan2(currentEvent.getX() - rotateCenter.x, currentEvent.getY() - rotateCenter.y));
                        // Both angles are shifted into 0..360, so their difference can exceed 180;
                        // setRotateDiff wraps it back.
                        rot1 = rot1 < 0 ? 360 + rot1 : rot1;
                        rot2 = rot2 < 0 ? 360 + rot2 : rot2;
                        // Example: moving from 350 to 10 degrees gives 340, which setRotateDiff
                        // turns into -20.
                        setRotateDiff(rot1 - rot2);
                    }
                    // Updated on every scroll, so each event adds only the rotation since the
                    // previous event.
                    lastScroll = new PointF(currentEvent.getX(), currentEvent.getY());
                }
                return super.onScroll(downEvent, currentEvent, distanceX, distanceY);
            }

            private void setRotateDiff(float rot) {
                // Wraps the delta into -180..180, adds the last applied angle and clamps the total
                // to ±25; for example, a delta of 8 with oldRotation 20 gives 28, which is clamped
                // to 25.
                rot = rot < -180 ? 360 + rot : rot;
                rot = rot > 180 ? rot - 360 : rot;
                rot += PhotoImageViewRotate.this.oldRotation;
                rot = rot > 25 ? 25 : rot;
                rot = rot < -25 ? -25 : rot;
                PhotoImageViewRotate.this.setRotationCustomNotify(rot);
            }
        };
        // Creates the grid helper up front so that onDraw can use it.
        getGreedView();
    }

    public GreedView getGreedView() {
        if (greedView == null) {
            greedView = new GreedView(getContext());
        }
        return greedView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            if (getDrawable() != null && isDrawGrid) {
                // The right and bottom edges sit one pixel inside the view so that the border
                // lines drawn at those coordinates stay visible.
                rectInt.set(0, 0, getWidth() - 1, getHeight() - 1);
                getGreedView().drawGrid(canvas, new RectF(rectInt));

                paint.setColor(colorRect);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                canvas.drawLine(rectInt.left, rectInt.top, rectInt.left, rectInt.bottom, paint);
                canvas.drawLine(rectInt.left, rectInt.top, rectInt.right, rectInt.top, paint);
                canvas.drawLine(rectInt.left, rectInt.bottom, rectInt.right, rectInt.bottom, paint);
                canvas.drawLine(rectInt.right, rectInt.top, rectInt.right, rectInt.bottom, paint);
            }
        } catch (Throwable e) {
            // Any Throwable from drawing is printed instead of being thrown out of onDraw.
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fit scale and getScaleNeeded both depend on the view size, which is final only after
        // layout, so the stored angle is reapplied here.
        setRotationCustom(oldRotation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps a 10dp margin on each side, then fits the bitmap inside the remaining space while
        // keeping its aspect ratio. Example: 1080x1200 px at 3x density leaves 1020x1140; a
        // 2000x1000 bitmap gets min(0.51, 1.14) = 0.51, so the view measures 1020x510.
        int oSpace = (int) Utils.dpToPx(10, getContext());
        int width = MeasureSpec.getSize(widthMeasureSpec) - (oSpace * 2);
        int height = MeasureSpec.getSize(heightMeasureSpec) - (oSpace * 2);

        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            float scaleWidth = width / (float) bitmap.getWidth();
            float scaleHeight = height / (float) bitmap.getHeight();
            float scale = Math.min(scaleWidth, scaleHeight);
            width = (int) (bitmap.getWidth() * scale);
            height = (int) (bitmap.getHeight() * scale);
            // EXACTLY forces the computed size, whatever mode the parent's specs had.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rotateController.onTouchEvent(event);
        // Returning true keeps this view receiving the rest of each gesture.
        return true;
    }

    /**
     * Raises min when the point lies left of x = 0, or at or above y = 0. The new value is the
     * point's distance from the centre line divided by half the view size. Otherwise min is
     * returned unchanged.
     */
    private float scaleDot(float x, float y, float min) {
        if (x < 0) {
            int xMax = getWidth() / 2;
            float scale = (xMax - x) / xMax;
            if (scale > min) {
                min = scale;
            }
        }

        if (y > 0) {
            return min;
        } else {
            int yMax = getHeight() / 2;
            float scale = (yMax - y) / yMax;
            if (scale > min) {
                return scale;
            } else {
                return min;
            }
        }
    }

    public void setDrawGrid(boolean isDrawGrid) {
        this.isDrawGrid = isDrawGrid;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The parent must lay out again so that onMeasure can resize this view to the new bitmap's
        // aspect ratio.
        getParent().requestLayout();
    }

    public void setRotationChangeListener(PhotoRotateViewFragment rotationViewFragment) {
        this.rotateViewFragment = rotationViewFragment;
    }

    public void setRotationCustom(float value) {
        // Without a drawable, or with zero intrinsic width, the fit scale below would divide by
        // zero, so nothing changes and oldRotation keeps its value.
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0) {
            return;
        }

        float scale = getScaleNeeded(value);

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        setScaleType(ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        // Fits the image width to the view; because onMeasure gave the view the bitmap's aspect
        // ratio, the height fits too.
        float origScale = (float) getWidth() / (float) getDrawable().getIntrinsicWidth();
        matrix.postScale(origScale, origScale);

        // The post calls apply in order: fit, then rotate about the centre, then zoom about the
        // centre so the rotated image covers the view.
        matrix.postRotate(value, cx, cy);
        matrix.postScale(scale, scale, cx, cy);

        setImageMatrix(matrix);
        // Stored only after a successful apply; the gesture code adds its deltas to this value.
        oldRotation = value;
        oldScale = scale;
        invalidate();
    }

    protected void setRotationCustomNotify(float value) {
        float seek = 25;
        // Maps -25..25 degrees onto 0..1; for example, 5 degrees gives (5 + 25) / 2 / 25 = 0.6, so
        // the seek bar goes to 60% of its max.
        double pos = (value + seek) / 2 / seek;
        // The fragment must have been set with setRotationChangeListener before any touch, since
        // it is used here without a check.
        rotateViewFragment.getSeekBar().setProgress((int) (rotateViewFragment.getSeekBar().getMax() * pos));
        rotateViewFragment.getPercentScroller().setPercent(pos);
    }
}
