/*
 * Keeps a set of movable points in bitmap coordinates, starting with a shared center point, and
 * drags, rotates and scales them in response to gestures, while drawing the bitmap through the
 * view's image matrix. onTouchEvent stores the PaintView and forwards events to the
 * PaintGestureController created in init, which calls back onScroll, onScale and onRotation. Those
 * callbacks convert screen input to bitmap coordinates with the inverted image matrix and change
 * the PointF objects in pointMoveList in place. draw resets the size, rotation and center whenever
 * the bitmap's dimensions change.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint;

import android.content.Context;
import android.content.res.Configuration;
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
import android.util.TypedValue;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.R;

public class PhotoBasePaintController implements PaintController, PaintGestureController.PaintGestureListener {
    /**
     * Converted to pixels in init. Until init runs, touchSlop stays 0.
     */
    private float TOUCH_SLOP_DP = 12;
    /**
     * The same object is also in pointMoveList, so transforms applied to the list move it too.
     * onPointMoved recognises it by reference.
     */
    private PointF centerPoint = new PointF(0, 0);
    /**
     * When false, a drag with two or more fingers passes a zero move, so the points stay where
     * they are.
     */
    public boolean isMoveByTwoPoint = true;

    private Paint paint = new Paint();

    private Drawable centerPointDrawable;

    /**
     * Points are changed in place, never replaced, so subclasses that add their own PointF through
     * addPointForMove see every update.
     */
    private List<PointF> pointMoveList = new ArrayList<>();
    /**
     * The point grabbed by the current one-finger drag. It is cleared on down, up, cancel and
     * outside events, and when a second finger touches.
     */
    private PointF pointMovedNow = null;
    /**
     * Sum of all rotation deltas. It is reset to 0 by onSizeChanged and used to turn drawables
     * drawn at a point.
     */
    private double rotationTotalDegrees = 0;

    private PaintView paintView;
    private PaintGestureController touchController;
    private float touchSlop = 0;
    /**
     * Size of the last bitmap seen by draw. Both start at 0, so the first draw always triggers
     * onSizeChanged.
     */
    private int width, height;

    public void invalidate() {
        if (paintView != null)
            paintView.invalidate();
    }

    public int getWidth() {
        return width;
    }

    public PaintView getPaintView() {
        return paintView;
    }

    public int getHeight() {
        return height;
    }

    public void setPaintView(PaintView paintView) {
        this.paintView = paintView;
    }

    /**
     * Falls back to the screen-pixel slop when there is no view or matrix. With the image scaled
     * 2x, a 36 px slop becomes 18 bitmap units.
     */
    protected double getTouchSlopOnBitmap() {
        if (paintView == null)
            return touchSlop;
        if (paintView.getImageMatrix() == null)
            return touchSlop;
        return convertScreenRadiusToBitmap(touchSlop, paintView.getImageMatrix());
    }

    @Override
    public void draw(Canvas canvas, Bitmap bitmap, Matrix matrix) {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            onSizeChanged(bitmap.getWidth(), bitmap.getHeight());
        }
        drawBitmap(canvas, bitmap, matrix);
    }

    /**
     * Maps the bitmap's full bounds through the matrix and draws the whole bitmap into the mapped
     * rectangle. The green stroke settings stay on the shared paint.
     */
    public void drawBitmap(Canvas canvas, Bitmap bitmap, Matrix matrix) {
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF newOvalBounds = new RectF(0, 0, bitmap.getWidth(), bitmap
                .getHeight());
        matrix.mapRect(newOvalBounds);
        getPaint().setColor(Color.GREEN);
        getPaint().setStrokeWidth(1);
        getPaint().setStyle(Paint.Style.STROKE);
        // Exact halves are pushed toward the inside, so left 10.5 becomes 11 and right 100.5
        // becomes 100. Other values round to the nearest integer.
        newOvalBounds.top = roundGreat(newOvalBounds.top);
        newOvalBounds.bottom = roundDown(newOvalBounds.bottom);
        newOvalBounds.left = roundGreat(newOvalBounds.left);
        newOvalBounds.right = roundDown(newOvalBounds.right);
        Rect dst = new Rect((int) newOvalBounds.left, (int) newOvalBounds.top, (int) newOvalBounds.right, (int) newOvalBounds.bottom);
        // 将 bitmap绘制在 newOvalBounds对应的位置上，达到对 bitmap做缩放、平移等操作的目的
        canvas.drawBitmap(bitmap, src, newOvalBounds, paint);
    }
    /**
     * Rounds to the nearest integer, but an exact .5 goes down: 3.5 gives 3, 3.7 gives 4.
     */
    private float roundDown(float a) {
        int i = (int) Math.floor(a);
        if (a - i == 0.5f) {
            return i;
    }
            return Math.round(a);
    }

    /**
     * Rounds to the nearest integer, but an exact .5 goes up: 3.5 gives 4.
     */
    private float roundGreat(float a) {
        int i = (int) Math.floor(a);
        if (a - i == 0.5f) {
            return i+1;
        }
        return Math.round(a);
    }

    public PointF getCenterPoint() {
        return centerPoint;
    }

    public double getRotationTotalDegrees() {
        return rotationTotalDegrees;
    }

    @Override
    public void init(Context context) {
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // At a display density of 3, the 12 dp slop becomes 36 px.
        touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOUCH_SLOP_DP, context.getResources().getDisplayMetrics());
        centerPointDrawable = context.getResources().getDrawable(R.drawable.edit_shop_stickers_start);

        touchController = new PaintGestureController(context);
        touchController.setListener(this);

        // The center point goes in first, so in onScroll's hit test it wins over any overlapping
        // point that a subclass adds later.
        pointMoveList.add(centerPoint);
    }

    @Override
    public boolean onRotation(double degrees, Point startPoint, Point endPoint) {
        // Points rotate about the current center. The center lies in the list too and maps onto
        // itself, so it stays fixed.
        rotationTotalDegrees += degrees;
        rotatePointsToAngle(pointMoveList, (float) degrees);
        return true;
    }

    @Override
    public boolean onScale(float scale) {
        if (paintView == null)
            return false;
        if (paintView.getImageMatrix() == null)
            return false;

        Matrix matrix = new Matrix();
        // Scaling about the center: with the center at (50,50), a scale of 2 moves (60,50) to
        // (70,50) and leaves the center where it is.
        matrix.postScale(scale, scale, centerPoint.x, centerPoint.y);
        for (PointF pointF : pointMoveList) {
            float [] dst = new float[2];
            matrix.mapPoints(dst, new float[]{pointF.x, pointF.y});
            pointF.set(dst[0], dst[1]);
        }
        return true;
    }

    /**
     * Returns a new identity matrix when none is available, so callers can map points without null
     * checks.
     */
    public Matrix getImageMatrix() {
        if (paintView == null)
            return new Matrix();
        if (paintView.getImageMatrix() == null)
            return new Matrix();
        return paintView.getImageMatrix();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        PointF startPoint = new PointF(e1.getX(), e1.getY());
        PointF endPoint = new PointF(e2.getX(), e2.getY());
        // The distances are the previous position minus the current one, so negating them gives
        // the finger's movement.
        PointF screenMove = new PointF(-distanceX, -distanceY);

        PointF bitmapStartPoint = convertScreenPointToBitmap(paintView.getImageMatrix(), startPoint);
        PointF bitmapEndPoint = convertScreenPointToBitmap(paintView.getImageMatrix(), endPoint);
        PointF bitmapMove = convertScreenVectorToBitmap(paintView.getImageMatrix(), screenMove);

        // A multi-finger drag always moves the center point, and onPointMoved then shifts every
        // point with it.
        if (e2.getPointerCount() >= 2){
            pointMovedNow = null;
            onPointMoved(centerPoint, !isMoveByTwoPoint? new PointF(0,0) :bitmapMove);
            return true;
        }

        if (pointMovedNow != null) {
            onPointMoved(pointMovedNow, bitmapMove);
            return true;
        }
        // The slop is converted into bitmap units so it compares with distances between bitmap
        // points. The first listed point within the slop of the drag's start is captured.
        double touchSlop = convertScreenRadiusToBitmap(this.touchSlop, paintView.getImageMatrix());
        for (PointF pointF : pointMoveList) {
            if (distance(bitmapStartPoint, pointF) < touchSlop) {
                pointMovedNow = pointF;
                onPointMoved(pointMovedNow, bitmapMove);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, PaintView drawable) {
        // The view is taken from each event, so later coordinate conversions use its current image
        // matrix.
        this.paintView = drawable;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pointMovedNow = null;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            pointMovedNow = null;
        }
        if (touchController != null)
            touchController.onTouchEvent(event);
        drawable.invalidate();
        return true;
    }

    @Override
    public void recycle() {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    protected void addPointForMove(PointF pointF) {
        pointMoveList.add(pointF);
    }

    //transform
    protected PointF convertBitmapPointToScreen(Matrix matrix, PointF bitmapPoint) {
        float[] dst = new float[2];
        matrix.mapPoints(dst, new float[]{bitmapPoint.x, bitmapPoint.y});
        return new PointF(dst[0], dst[1]);
    }

    protected PointF convertBitmapVectorToScreen(Matrix matrix, PointF bitmapPoint) {
        float[] dst = new float[2];
        matrix.mapVectors(dst, new float[]{bitmapPoint.x, bitmapPoint.y});
        return new PointF(dst[0], dst[1]);
    }

    protected float convertBitmapRadiusToScreen(Matrix matrix, float bitmapRadius) {
        return matrix.mapRadius(bitmapRadius);

    }

    public Context getContext() {
        if (paintView == null)
            return null;
        return paintView.getContext();
    }
    /**
     * If the matrix can't be inverted, invert leaves invertMatrix as identity, so the point comes
     * back unchanged.
     */
    protected PointF convertScreenPointToBitmap(Matrix matrix, PointF screenPoint) {
        Matrix copyMatrix = new Matrix(matrix);
        Matrix invertMatrix = new Matrix();
        copyMatrix.invert(invertMatrix);
        float[] dst = new float[2];
        invertMatrix.mapPoints(dst, new float[]{screenPoint.x, screenPoint.y});
        return new PointF(dst[0], dst[1]);
    }

    /**
     * Vectors are mapped without translation, so only the scale, rotation and skew of the image
     * matrix apply.
     */
    protected PointF convertScreenVectorToBitmap(Matrix matrix, PointF screenPoint) {
        Matrix copyMatrix = new Matrix(matrix);
        Matrix invertMatrix = new Matrix();
        copyMatrix.invert(invertMatrix);
        float[] dst = new float[2];
        invertMatrix.mapVectors(dst, new float[]{screenPoint.x, screenPoint.y});
        return new PointF(dst[0], dst[1]);
    }

    protected void drawDrawableByPointAtBitmap(Drawable drawable, PointF bitmapPoint, Matrix matrix, Canvas canvas) {
        PointF pointF = convertBitmapPointToScreen(matrix, bitmapPoint);
        drawDrawableByPointAtScreen(drawable, pointF, canvas);
    }
    /**
     * Centers the drawable on the point at its intrinsic size, using integer halves (a width of 25
     * gives an offset of 12). It is rotated by the total rotation, and save/restore keeps that
     * rotation off later drawing.
     */
    protected void drawDrawableByPointAtScreen(Drawable drawable, PointF screenPoint, Canvas canvas) {
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();
        int left = (int) (screenPoint.x - width / 2);
        int top = (int) (screenPoint.y - height / 2);
        drawable.setBounds(left, top, left + width, top + height);
        canvas.save();
        canvas.rotate((float) getRotationTotalDegrees(), screenPoint.x, screenPoint.y);
        drawable.draw(canvas);
        canvas.restore();
    }


    protected Paint getPaint() {
        return paint;
    }

    /**
     * Only a move of the center point has any effect here. The move vector is changed in place and
     * clamped so the center stays inside the bitmap. For example, with center x at 5 and a move of
     * -8, the move becomes -5 and the center ends at 0.
     */
    protected void onPointMoved(PointF movedPoint, PointF move) {
        if (movedPoint == centerPoint) {
            PointF newCenterPoint = new PointF(centerPoint.x + move.x, centerPoint.y + move.y);
            if (newCenterPoint.x < 0) {
                move.set(-centerPoint.x, move.y);
            }
            if (newCenterPoint.y < 0) {
                move.set(move.x, -centerPoint.y);
            }
            if (paintView != null && paintView.getDrawable() != null && paintView.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) paintView.getDrawable()).getBitmap() != null && !((BitmapDrawable) paintView.getDrawable()).getBitmap().isRecycled()) {
                Bitmap bitmap = ((BitmapDrawable) paintView.getDrawable()).getBitmap();
                if (newCenterPoint.y > bitmap.getHeight()) {
                    move.set(move.x, bitmap.getHeight() - centerPoint.y);
                }
                if (newCenterPoint.x > bitmap.getWidth()) {
                    move.set(bitmap.getWidth() - centerPoint.x, move.y);
                }
            }
            // Every point, the center included, shifts by the clamped move, so the whole set keeps
            // its shape.
            for (PointF pointF : pointMoveList) {
                pointF.set(pointF.x + move.x, pointF.y + move.y);
            }
        }

    }

    /**
     * For an 800x600 bitmap, the center becomes (400,300). Other points in the list are not reset.
     */
    protected void onSizeChanged(int w, int h) {
        width = w;
        height = h;
        rotationTotalDegrees = 0;
        centerPoint.set(w * 1.0f / 2, h * 1.0f / 2);
    }

    protected void rotatePointsToAngle(List<PointF> pointFList, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees, centerPoint.x, centerPoint.y);
        for (PointF pointF : pointFList) {
            float [] dst = new float[2];
            matrix.mapPoints(dst, new float[]{pointF.x, pointF.y});
            pointF.set(dst[0], dst[1]);
        }
    }

    /**
     * mapRadius of the inverse turns a screen-pixel length into bitmap units, for example 36 px at
     * a 3x zoom becomes 12.
     */
    private double convertScreenRadiusToBitmap(double touchSlop, Matrix imageMatrix) {

        Matrix copyMatrix = new Matrix(imageMatrix);
        Matrix invertMatrix = new Matrix();
        copyMatrix.invert(invertMatrix);
        return invertMatrix.mapRadius((float) touchSlop);
    }

    /**
     * Plain Euclidean distance between two points.
     */
    protected double distance(PointF startPoint, PointF endPoint) {
        return Math.sqrt((startPoint.x - endPoint.x) * (startPoint.x - endPoint.x) + (startPoint.y - endPoint.y) * (startPoint.y - endPoint.y));
    }

}
