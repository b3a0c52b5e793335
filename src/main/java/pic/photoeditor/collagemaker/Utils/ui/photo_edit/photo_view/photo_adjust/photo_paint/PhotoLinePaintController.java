/*
 * Implements a paint controller that lets the user place a straight gradient band, bounded by a
 * top and a bottom line, over a photo and turn it into a mask. The two line points and the shared
 * center point live in bitmap coordinates, and every calculation first rotates them by minus the
 * total rotation so that the lines become horizontal. While editing, draw() erases the overlay
 * above the band, fades it through the gradient, and paints the three guide lines and their
 * handles on screen. onScroll picks which line a drag moves, and onPointMoved shifts it. getMask
 * and applayTo rebuild the same band at bitmap resolution for export.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoLinePaintController extends PhotoBasePaintController {

    private float degrees;
    /**
     * Scratch state for the bottom-line branch of onPointMoved, kept between calls.
     */
    private ArrayList points;
    private PointF resultPoint;

    enum Type {
        center, top, bottom, none
    }

    private float shadowWidth;
    private float lineWidth;
    private Drawable gradientDrawable;
    private Drawable pointCenterDrawable;
    private Drawable pointDrawable;
    private boolean isInited = false;

    /**
     * Which line the current drag moves; it is chosen once per gesture in onScroll and reset in
     * onTouchEvent.
     */
    private Type lineSelected = Type.none;

    private PointF pointBottom = new PointF();
    private PointF pointTop = new PointF();

    /**
     * Half-extent, in pixels, of the rectangles and lines drawn on screen; it is replaced with the
     * larger display side in init, so rotated strokes still reach past the view edges.
     */
    private int screenDimension = 1000;

    private int transparentWhiteColor = Color.parseColor("#80ffffff");

    /**
     * Builds a reduced-size mask of the band: the area above the band stays red, the band is faded
     * by the gradient, and everything below it is cleared. It returns null if no size can be
     * allocated.
     */
    public Bitmap getMask(Bitmap bm) {
        Bitmap result = null;
        // Starts at half size and grows the divisor after each failed allocation; for example, a
        // 4000x3000 photo first tries a 2000x1500 mask.
        int resizeFactor = 2;
        // Try ever smaller mask sizes until one can be allocated
        while (resizeFactor < 30) {
            try {
                if (result != null) {
                    if (!result.isRecycled())
                        result.recycle();
                    result = null;
                }
                result = Bitmap.createBitmap(bm.getWidth() / resizeFactor, bm.getHeight()
                        / resizeFactor, Bitmap.Config.ARGB_8888);
                // A successful allocation sets the divisor past the limit so the loop ends; at
                // most 28 divisors (2 to 29) are tried.
                resizeFactor = 31;
            } catch (Throwable e) {
                e.printStackTrace();
                resizeFactor++;
            }
        }

        if (result == null) {
            return null;
        }

        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.RED);
        // Scales the canvas so that drawGradient can work in full-bitmap coordinates; at divisor 2
        // the scale is 0.5.
        canvas.scale(result.getWidth() * 1f / bm.getWidth(), result.getHeight() * 1f
                / bm.getHeight());
        drawGradient(bm, canvas, Mode.DST_IN, Mode.DST_OUT);
        return result;
    }

    /**
     * Draws the band straight onto the source bitmap, so the source must be mutable, and then
     * places the paint view's bitmap behind it, stretched to the source size.
     */
    public Bitmap applayTo(Bitmap source) {
        Bitmap bitmap = source;
        Canvas canvas = new Canvas(bitmap);
        drawGradient(bitmap, canvas, Mode.DST_IN, Mode.DST_OUT);
        Bitmap maskBitmap = ((BitmapDrawable) getPaintView().getDrawable()).getBitmap();
        Rect rectSrc = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        Rect rectDst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
        paint.setStrokeWidth(0.0f);
        paint.setStyle(Paint.Style.FILL);

        // DST_OVER draws the paint view's image only where the gradient pass left the source
        // transparent or partly transparent.
        paint.setXfermode(new PorterDuffXfermode(Mode.DST_OVER));
        canvas.drawBitmap(maskBitmap, rectSrc, rectDst, paint);

        return bitmap;
    }

    /**
     * Draws the band in bitmap coordinates: the gradient drawable goes between the two lines using
     * mode, and a rectangle from the bottom line downward is drawn with cutMode.
     */
    private void drawGradient(Bitmap destinationBitmap, Canvas canvas, Mode mode, Mode cutMode) {
        canvas.save();

        List<PointF> notRotatedPoints = new ArrayList<PointF>();
        notRotatedPoints.add(pointTop);
        notRotatedPoints.add(pointBottom);
        float angle = (float) getRotationTotalDegrees();
        // The points are rotated by minus the angle so that their y values measure distance across
        // the band; they are rotated back at the end, and that step must not be skipped.
        rotatePointsToAngle(notRotatedPoints, -angle);

        // canvas rotate
        PointF centerPoint = getCenterPoint();
        canvas.rotate(angle, centerPoint.x, centerPoint.y);

        float top = Math.min(pointTop.y, pointBottom.y);
        float bottom = Math.max(pointTop.y, pointBottom.y);

        // Twice the larger bitmap side, so the band still covers every corner after the canvas is
        // rotated; for a 4000x3000 bitmap it spans x from -8000 to 8000.
        float maxDimension = Math.max(destinationBitmap.getWidth(), destinationBitmap.getHeight()) * 2f;
        Rect gradientRect = new Rect((int) -maxDimension, (int) top, (int) maxDimension, (int) bottom);

        if (gradientDrawable instanceof BitmapDrawable) {
            ((BitmapDrawable) gradientDrawable).getPaint().setXfermode(new PorterDuffXfermode(mode));
        }

        gradientDrawable.setBounds(gradientRect);
        gradientDrawable.draw(canvas);

        Paint paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setColor(Color.RED);
        paintLine.setXfermode(new PorterDuffXfermode(cutMode));
        paintLine.setStrokeWidth(0.0f);
        paintLine.setStyle(Paint.Style.FILL);

        // Starts 2 px above the bottom line, overlapping the gradient edge so no seam is left
        // between the band and the cut area.
        canvas.drawRect(new RectF(-maxDimension, bottom - 2, maxDimension, maxDimension), paintLine);

        rotatePointsToAngle(notRotatedPoints, angle);

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Default placement at a quarter and three quarters of the height; for a 1000x800 size the
        // lines sit at (500,200) and (500,600). Integer division drops fractions.
        pointTop.set(width / 2, height / 4);
        pointBottom.set(width / 2, height * 3 / 4);

    }

    @Override
    public void init(Context c) {
        // The guard stops a second call from registering the two line points with addPointForMove
        // again.
        if (isInited) {
            return;
        }
        isInited = true;
        super.init(c);
        pointDrawable = c.getResources().getDrawable(R.drawable.edit_lights_mask_gradient_point);
        pointCenterDrawable = c.getResources().getDrawable(
                R.drawable.edit_lights_mask_gradient_center_point);
        gradientDrawable = c.getResources().getDrawable(R.drawable.edit_light_gradient_mask_line);

        addPointForMove(pointTop);
        addPointForMove(pointBottom);

        Rect screenSize = Utils.getDisplaySize(c);
        screenDimension = Math.max(screenSize.width(), screenSize.height());
        lineWidth = Utils.dpToPx(1.5f, c);
        shadowWidth = Utils.dpToPx(3, c);
    }

    @Override
    public void draw(Canvas canvas, Bitmap bitmap, Matrix allTransformations) {
        // Drawing order matters: the overlay is erased first, then the guide lines are drawn over
        // it, and the handles are drawn last so they stay on top.
        super.draw(canvas, bitmap, allTransformations);

        drawInners(canvas, allTransformations);
        drawOval(canvas, allTransformations);
        drawPoints(canvas, allTransformations);
    }

    /**
     * Puts the shared paint into CLEAR fill mode; drawOval later has to reset the xfermode for
     * that reason.
     */
    private void drawInners(Canvas canvas, Matrix allTransformations) {
        getPaint().setColor(Color.RED);
        getPaint().setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        getPaint().setStrokeWidth(0.0f);
        getPaint().setStyle(Paint.Style.FILL);

        drawLineGradient(canvas, allTransformations, getPaint());
    }

    /**
     * The same band as drawGradient, but in screen space: the center and both points are mapped
     * through allTransformations, and the rotation is applied around the on-screen center.
     */
    private void drawLineGradient(Canvas canvas, Matrix allTransformations, Paint paint) {
        canvas.save();

        List<PointF> notRotatedPoints = new ArrayList<PointF>();
        notRotatedPoints.add(pointTop);
        notRotatedPoints.add(pointBottom);
        float angle = (float) getRotationTotalDegrees();
        rotatePointsToAngle(notRotatedPoints, -angle);

        // canvas rotate
        PointF centerPoint = convertBitmapPointToScreen(allTransformations, getCenterPoint());
        canvas.rotate(angle, centerPoint.x, centerPoint.y);

        PointF pointTopl = convertBitmapPointToScreen(allTransformations, pointTop);
        PointF pointBottoml = convertBitmapPointToScreen(allTransformations, pointBottom);

        float top = Math.min(pointTopl.y, pointBottoml.y);
        float bottom = Math.max(pointTopl.y, pointBottoml.y);

        // Everything above the top line is cleared, so the overlay is removed there.
        RectF rect = new RectF(-screenDimension, -screenDimension, screenDimension, top);
        canvas.drawRect(rect, getPaint());

        Rect gradientRect = new Rect(-screenDimension, (int) top, screenDimension, (int) bottom);
        // DST_OUT makes the gradient erase the overlay gradually across the band, following its
        // alpha.
        if (gradientDrawable instanceof BitmapDrawable) {
            ((BitmapDrawable) gradientDrawable).getPaint().setXfermode(
                    new PorterDuffXfermode(Mode.DST_OUT));
        }
        gradientDrawable.setBounds(gradientRect);
        gradientDrawable.draw(canvas);

        canvas.drawRect(rect, getPaint());

        rotatePointsToAngle(notRotatedPoints, angle);

        canvas.restore();
    }

    /**
     * Draws full-width guide lines at the top line, the bottom line and the center height, in the
     * rotated canvas, with whatever stroke the caller set on paint.
     */
    private void drawLineAbstract(Canvas canvas, Matrix allTransformations, Paint paint) {
        canvas.save();

        List<PointF> notRotatedPoints = new ArrayList<PointF>();
        notRotatedPoints.add(pointTop);
        notRotatedPoints.add(pointBottom);
        float angle = (float) getRotationTotalDegrees();
        rotatePointsToAngle(notRotatedPoints, -angle);

        // canvas rotate
        PointF centerPoint = convertBitmapPointToScreen(allTransformations, getCenterPoint());
        canvas.rotate(angle, centerPoint.x, centerPoint.y);

        PointF pointTopl = convertBitmapPointToScreen(allTransformations, pointTop);
        PointF pointBottoml = convertBitmapPointToScreen(allTransformations, pointBottom);

        float top = Math.min(pointTopl.y, pointBottoml.y);
        float bottom = Math.max(pointTopl.y, pointBottoml.y);
        float center = Math.max(centerPoint.y, centerPoint.y);

        canvas.drawLine(-screenDimension, top, screenDimension, top, paint);
        canvas.drawLine(-screenDimension, bottom, screenDimension, bottom, paint);
        canvas.drawLine(-screenDimension, center, screenDimension, center, paint);

        rotatePointsToAngle(notRotatedPoints, angle);

        canvas.restore();
    }

    /**
     * Strokes the guide lines twice: first a wide, translucent black stroke as a shadow, then a
     * narrower, translucent white stroke on top of it.
     */
    private void drawOval(Canvas canvas, Matrix allTransformations) {
        // shadow
        getPaint().setColor(0x8E000000);
        // Clears the CLEAR mode that drawInners left on the shared paint; without this the lines
        // would erase pixels instead of drawing them.
        getPaint().setXfermode(null);
        getPaint().setStrokeWidth(shadowWidth);
        getPaint().setStyle(Paint.Style.STROKE);

        drawLineAbstract(canvas, allTransformations, getPaint());

        // line
        getPaint().setColor(0xCCFFFFFF);
        getPaint().setXfermode(null);
        getPaint().setStrokeWidth(lineWidth);
        getPaint().setStyle(Paint.Style.STROKE);

        drawLineAbstract(canvas, allTransformations, getPaint());
    }

    private void drawPoints(Canvas canvas, Matrix allTransformations) {
        drawDrawableByPointAtBitmap(pointDrawable, pointTop, allTransformations, canvas);
        drawDrawableByPointAtBitmap(pointDrawable, pointBottom, allTransformations, canvas);
        drawDrawableByPointAtBitmap(pointCenterDrawable, getCenterPoint(), allTransformations,
                canvas);
    }

    @Override
    protected void onPointMoved(PointF point, PointF translationOnBitmap) {
        super.onPointMoved(point, translationOnBitmap);
        if (point == pointTop) {
            PointF result = new PointF(pointTop.x + translationOnBitmap.x, pointTop.y
                    + translationOnBitmap.y);

            List<PointF> points = new ArrayList<PointF>();
            points.add(result);
            points.add(pointTop);

            float degrees = (float) getRotationTotalDegrees();

            rotatePointsToAngle(points, -degrees);

            float offsetY = result.y - pointTop.y;

            pointTop.set(pointTop.x, pointTop.y + offsetY);

            rotatePointsToAngle(points, degrees);

            getCenterPoint().set(pointTop.x + (pointBottom.x - pointTop.x) / 2,
                    pointTop.y + (pointBottom.y - pointTop.y) / 2);
            normalizeCenterPoint();
        }
        if (point == pointBottom) {
            resultPoint = new PointF(pointBottom.x + translationOnBitmap.x, pointBottom.y
                    + translationOnBitmap.y);

            points = new ArrayList<PointF>();
            points.add(resultPoint);
            points.add(pointBottom);

            degrees = (float) getRotationTotalDegrees();

            rotatePointsToAngle(points, -degrees);

            float offsetY = resultPoint.y - pointBottom.y;

            pointBottom.set(pointBottom.x, pointBottom.y + offsetY);

            rotatePointsToAngle(points, degrees);

            getCenterPoint().set(pointTop.x + (pointBottom.x - pointTop.x) / 2,
                    pointTop.y + (pointBottom.y - pointTop.y) / 2);
            normalizeCenterPoint();
        }
    }

    private void normalizeCenterPoint() {
        PointF centerPointLocal = getCenterPoint();
        if (centerPointLocal.x < 0 && centerPointLocal.y >= 0) {
            getHeight();
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A second finger drops the line selection, so a pinch does not drag a line.
        if (e2.getPointerCount() >= 2) {
            lineSelected = Type.none;
        }

        if (super.onScroll(e1, e2, distanceX, distanceY)) {
            return true;
        }

        // Hit testing uses e1, where the gesture started, so the choice does not depend on how far
        // the finger has already moved.
        PointF point = new PointF(e1.getX(), e1.getY());
        PointF point2 = new PointF(e2.getX(), e2.getY());
        // The distances are the last position minus the current one, so negating them gives the
        // finger's movement.
        PointF translationOnScreen = new PointF(-distanceX, -distanceY);

        PointF pointOfBitmap1 = convertScreenPointToBitmap(getImageMatrix(), point);
        convertScreenPointToBitmap(getImageMatrix(), point2);

        PointF translationOnBitmap =
                convertScreenVectorToBitmap(getImageMatrix(), translationOnScreen);

        // Selection happens only once per gesture; later scroll events keep moving the same line.
        if (lineSelected == Type.none) {
            List<PointF> notRotatedPoints = new ArrayList<PointF>();
            notRotatedPoints.add(pointOfBitmap1);
            notRotatedPoints.add(pointTop);
            notRotatedPoints.add(pointBottom);
            float angle = (float) getRotationTotalDegrees();
            rotatePointsToAngle(notRotatedPoints, -angle);

            // The checks run in the order top, bottom, center, and each later match overwrites an
            // earlier one. With a slop of 20, a start at y 210, the top line at 200 and the center
            // at 205, the center wins.
            if (Math.abs(pointOfBitmap1.y - pointTop.y) < getTouchSlopOnBitmap()) {
                lineSelected = Type.top;
            }
            if (Math.abs(pointOfBitmap1.y - pointBottom.y) < getTouchSlopOnBitmap()) {
                lineSelected = Type.bottom;
            }
            if (Math.abs(pointOfBitmap1.y - getCenterPoint().y) < getTouchSlopOnBitmap()) {
                lineSelected = Type.center;
            }

            rotatePointsToAngle(notRotatedPoints, angle);
        }

        if (lineSelected == Type.bottom) {
            onPointMoved(pointBottom, translationOnBitmap);
            return true;
        }

        if (lineSelected == Type.top) {
            onPointMoved(pointTop, translationOnBitmap);
            return true;
        }

        if (lineSelected == Type.center) {
            onPointMoved(getCenterPoint(), translationOnBitmap);
            return true;
        }

        // False when the touch started beyond the slop from all three lines, so the gesture goes
        // to other handlers.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, PaintView paintView) {
        // The selection is reset at the start and at every kind of gesture end, so each new touch
        // picks its line again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lineSelected = Type.none;
        }
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            lineSelected = Type.none;
        }
        return super.onTouchEvent(event, paintView);
    }

}
