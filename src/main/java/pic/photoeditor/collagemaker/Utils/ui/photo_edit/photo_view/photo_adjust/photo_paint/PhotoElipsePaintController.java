/*
 * Shows an oval, adjustable gradient mask over a photo and applies it. Four handle points mark the
 * oval's left, right, top and bottom edges. onSizeChanged places them, init registers them for
 * dragging, and onPointMoved moves each opposite pair together. draw paints the gradient, a
 * shadowed outline and the handle icons into the view. getMask renders the same gradient into a
 * new, smaller bitmap, and applayTo blends it with the photo. The gradient settings are shared
 * fields that drawOvalGradient reads on every render.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

@SuppressWarnings({"unused", "NullableProblems"})
public class PhotoElipsePaintController extends PhotoBasePaintController {

    @SuppressWarnings("unused")
	private static final String TAG = PhotoElipsePaintController.class.getSimpleName();

    // The handles are changed in place and never replaced, because init registers these same
    // objects for dragging and the drawing code rotates them in place.
    private PointF pointBottom = new PointF();
    private PointF pointLeft = new PointF();
    private PointF pointRight = new PointF();
    private PointF pointTop = new PointF();

    // Both are set once in init: 1.5dp for the light outline and 3dp for the dark shadow stroke
    // drawn beneath it.
    private float lineWidth;
    private float shadowWidth;

    private Drawable pointDrawable;
    private Drawable pointCenterDrawable;

    // When true, the gradient is clear at the center and opaque outside; when false, it is opaque
    // at the center and fades outward.
    private boolean gradientInverse = false;
    // In normal mode this is the fraction of the oval's radius that stays fully opaque before the
    // fade starts; in inverse mode it sets how far out the fade ends.
    private float gradientPower = 0.5f;

    // Guards init so that repeated calls do not load the drawables again or register the four
    // handles twice.
    private boolean isInited = false;

    public float getGradientPower() {
        return gradientPower;
    }

    public boolean getGradientInverse() {
        return gradientInverse;
    }

    public void setGradientInverse(boolean gradientInverse) {
        this.gradientInverse = gradientInverse;
    }

    public void setGradientPower(float gradientPower) {
        this.gradientPower = gradientPower;
    }

    // Returns the same photoBitmap object, drawn over. It takes the paint view's bitmap and cuts
    // the gradient out of it. It then fills the cut area with the photo and stretches the result
    // back over the photo. The working copy is recycled at the end.
    public Bitmap applayTo(Bitmap photoBitmap) {
        Bitmap bitmapMask = ((BitmapDrawable) getPaintView().getDrawable()).getBitmap();
        // Try smaller scales until the copy of the mask can be allocated
        Bitmap bitmapMask1 = bitmapMask;
        // The first pass (i = 1) asks for full size. Each failure, such as an out-of-memory error
        // caught as Throwable, divides by the next integer, up to 29. If every pass fails, the
        // original mask bitmap is kept.
        for (int i = 1; i < 30; i++) {
            try {
                bitmapMask1 = Bitmap.createScaledBitmap(bitmapMask, bitmapMask.getWidth() / i, bitmapMask.getHeight() / i, true);
            } catch (Throwable t) {
                t.printStackTrace();
                continue;
            }
            break;
        }
        if (bitmapMask1 != null && !bitmapMask1.isRecycled()) {
            bitmapMask = bitmapMask1;
        }
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // With DST_OUT, the mask's existing pixels are erased in proportion to the gradient's
        // alpha. The red color has no effect on the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        paint.setStrokeWidth(0.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        {
            Canvas canvas = new Canvas(bitmapMask);
            drawOvalGradient(canvas, new Matrix(), paint);

            // DST_OVER puts the photo underneath what remains of the mask, so the photo shows
            // through wherever the gradient erased pixels.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            Rect srcRect = new Rect(0, 0, bitmapMask.getWidth(), bitmapMask.getHeight());
            Rect desRect = new Rect(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight());
            canvas.drawBitmap(photoBitmap, desRect, srcRect, paint);
        }

        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setDither(true);
        paint1.setFilterBitmap(true);
        Rect srcRect = new Rect(0, 0, bitmapMask.getWidth(), bitmapMask.getHeight());
        Rect desRect = new Rect(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight());
        Canvas canvas1 = new Canvas(photoBitmap);
        // Scales the blended mask from its own size back up to the photo's size.
        canvas1.drawBitmap(bitmapMask, srcRect, desRect, paint1);

        bitmapMask.recycle();
        return photoBitmap;
    }

    // Returns a new ARGB bitmap at half the photo size or smaller, holding the red oval gradient
    // on a transparent background. No transfer mode is set, so the gradient is drawn rather than
    // erased. Returns null if no size could be allocated.
    public Bitmap getMask(Bitmap photoBitmap) {
        Bitmap bitmapMask = null;
        // Each failed pass divides by one more. The loop ends on the first successful
        // allocation or once i reaches 30.
        int i = 2;
        while (i < 30) {
            try {
                if (bitmapMask != null && !bitmapMask.isRecycled()) {
                    bitmapMask.recycle();
                    i++;
                }
                bitmapMask = Bitmap.createBitmap(photoBitmap.getWidth() / i, photoBitmap.getHeight() / i, Bitmap.Config.ARGB_8888);
                break;
            } catch (Throwable t) {
                t.printStackTrace();
                i++;
            }
        }

        if (bitmapMask == null)
            return null;
        else {
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStrokeWidth(0.0f);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            {
                Canvas canvas = new Canvas(bitmapMask);
                // Maps photo-sized coordinates onto the smaller bitmap. For example, a 4000x3000
                // photo gives a 2000x1500 mask and a scale of 0.5 on both axes. Integer division
                // can make the two factors differ slightly.
                canvas.scale(bitmapMask.getWidth() * 1.f / photoBitmap.getWidth(), bitmapMask.getHeight() * 1.f / photoBitmap.getHeight());
                drawOvalGradient(canvas, new Matrix(), paint);
            }
            return bitmapMask;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);

        // Starts as a circle with radius equal to a quarter of the smaller side. For example,
        // w=1080 and h=1920 give radius 270, left (270,960), right (810,960), top (540,690) and
        // bottom (540,1230).
        int radius = Math.min(w / 4, h / 4);
        pointLeft.set(w / 2 - radius, h / 2);
        pointRight.set(w / 2 + radius, h / 2);
        pointTop.set(w / 2, h / 2 - radius);
        pointBottom.set(w / 2, h / 2 + radius);
    }

    @Override
    public void init(Context context) {
        if (!isInited) {
            isInited = true;

            super.init(context);

            pointDrawable = context.getResources().getDrawable(R.drawable.edit_lights_mask_gradient_point);
            pointCenterDrawable = context.getResources().getDrawable(R.drawable.edit_lights_mask_gradient_center_point);

            addPointForMove(pointLeft);
            addPointForMove(pointRight);
            addPointForMove(pointTop);
            addPointForMove(pointBottom);
            lineWidth = Utils.dpToPx(1.5f, context);
            shadowWidth = Utils.dpToPx(3.0f, context);
        }
    }

    @Override
    public void draw(Canvas canvas, Bitmap bitmap, Matrix matrix) {
        // The order matters: the base image first, then the erased gradient, then the outline,
        // then the handle icons on top.
        super.draw(canvas, bitmap, matrix);

        drawInners(canvas, matrix);
        drawOval(canvas, matrix);
        drawPoints(canvas, matrix);
    }

    private void drawInners(Canvas canvas, Matrix matrix) {

        getPaint().setColor(Color.RED);
        // Erases content already drawn on the view canvas where the gradient is opaque, so the
        // masked area shows through.
        getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        getPaint().setStrokeWidth(0.0f);
        getPaint().setStyle(Paint.Style.FILL);
        drawOvalGradient(canvas, matrix, getPaint());
    }

    // Draws the gradient in a unit space where the oval is a circle of radius 50. It then
    // translates and scales that circle to fit the handles' bounding box and rotates it about the
    // center point.
    private void drawOvalGradient(Canvas canvas, Matrix matrix, Paint paint) {

        //МАКСИМАЛЬНЫЙ радиус
        float gclipp = Math.max(getWidth(), getHeight()) / 2;

        float radius = 50.0f;

        canvas.save();
        {
            List<PointF> points = new ArrayList<PointF>();
            points.add(pointRight);
            points.add(pointLeft);
            points.add(pointTop);
            points.add(pointBottom);

            float degrees = (float) getRotationTotalDegrees();
            rotatePointsToAngle(points, -degrees);

            PointF centerScreen = convertBitmapPointToScreen(matrix, getCenterPoint());
            canvas.rotate(degrees, centerScreen.x, centerScreen.y);
            PointF rightP = convertBitmapPointToScreen(matrix, pointRight);
            PointF leftP = convertBitmapPointToScreen(matrix, pointLeft);
            PointF topP = convertBitmapPointToScreen(matrix, pointTop);
            PointF bottomP = convertBitmapPointToScreen(matrix, pointBottom);
            float left = Math.min(leftP.x, rightP.x);
            float right = Math.max(leftP.x, rightP.x);
            float top = Math.min(topP.y, bottomP.y);
            float bottom = Math.max(topP.y, bottomP.y);

            //РАЗМЕР ОВАЛА ДО ТРАНСФОРМАЦИИ
            RectF srcRect = new RectF(-radius, -radius, radius, radius);

            //РАЗМЕР ОВАЛА ПОСЛЕ ТРАНСФОРМАЦИИ
            RectF dstRect = new RectF(left, top, right, bottom);

            // A distance from the origin large enough to reach past the whole view. mgclippix
            // converts it into unit space by dividing by the smaller axis scale. For example, a
            // 1000x800 view (gclipp 500), an oval centered at (400,300) and a 200x100 box give
            // maxRad 900, scales 2 and 1, so mgclippix is 900.
            float maxRad = gclipp + Math.max(Math.abs(dstRect.centerX()), Math.abs(dstRect.centerY()));

            //РАДИУС ЭЛЛИПСА С УЧЕТОМ РАЗМЕРА ОВАЛА ПОСЛЕ ТРАНСФОРМАЦИИ
            float mgclippix = maxRad / Math.min(dstRect.width() / srcRect.width(), dstRect.height() / srcRect.height());

            canvas.translate(dstRect.centerX(), dstRect.centerY());
            canvas.scale(dstRect.width() / srcRect.width(), dstRect.height() / srcRect.height());

            if (gradientInverse) {
                Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);

                float radius1 = 200;

                float min = 1.0f - gradientPower;

                float old = 1.0f - 1.0f / (float) Math.sqrt(2);
                // Places the end of the fade. gradientPower 0.5 gives min 0.5, old ≈ 0.2929 and o
                // ≈ 0.36. The range runs from 0.25 at power 1 to about 0.47 at power 0. The
                // gradient is clear out to 50 units (0.25 × 200) and opaque by 200·o.
                float o = min * 0.75f * old + 0.25f;

                paint.setShader(new RadialGradient(0, 0, radius1, new int[]{0, 0xFF000000}, new float[]{0.25f, o}, Shader.TileMode.REPEAT));
                // This circle's radius is exactly where the gradient becomes opaque, so only the
                // fading band is drawn here.
                RectF r = new RectF(-radius1 * o, -radius1 * o, radius1 * o, radius1 * o);
                canvas.drawArc(r, 0, 360, false, paint);
                paint.setShader(null);
                // Everything outside the gradient circle is filled solid
                Path path = new Path();
                // With the even-odd rule, the hole is the circle and the square outside it is
                // filled solid out to twice mgclippix. The circle is shrunk by half a unit so the
                // fill overlaps the gradient's edge.
                path.setFillType(Path.FillType.EVEN_ODD);
                path.addRect(-mgclippix * 2, -mgclippix * 2, mgclippix * 2, mgclippix * 2, Path.Direction.CW);
                path.addCircle(0, 0, radius1 * o - 0.5f, Path.Direction.CCW);
                canvas.drawPath(path, paint);
            } else {
                // Stays opaque from the center to gradientPower·50 units, then fades to clear at
                // 50. With power 0.5, the solid core has a radius of 25 units.
                paint.setShader(new RadialGradient(0, 0, radius, new int[]{0xFF000000, 0}, new float[]{gradientPower, 1}, Shader.TileMode.MIRROR));
                canvas.drawArc(new RectF(-radius, -radius, radius, radius), 0, 360, false, paint);
            }

            paint.setShader(null);
            rotatePointsToAngle(points, degrees);
        }
        canvas.restore();
    }

    // Uses the same rotate-and-box steps as drawOvalGradient but without the unit-space scaling.
    // It strokes or fills the oval straight into screen coordinates.
    private void drawOvalAbstract(Canvas canvas, Matrix matrix, Paint paint) {
        canvas.save();
        {
            List<PointF> points = new ArrayList<PointF>();
            points.add(pointRight);
            points.add(pointLeft);
            points.add(pointTop);
            points.add(pointBottom);

            float degrees = (float) getRotationTotalDegrees();
            rotatePointsToAngle(points, -degrees);

            PointF center = convertBitmapPointToScreen(matrix, getCenterPoint());
            canvas.rotate(degrees, center.x, center.y);
            PointF rightP = convertBitmapPointToScreen(matrix, pointRight);
            PointF leftP = convertBitmapPointToScreen(matrix, pointLeft);
            PointF topP = convertBitmapPointToScreen(matrix, pointTop);
            PointF bottomP = convertBitmapPointToScreen(matrix, pointBottom);
            float left = Math.min(leftP.x, rightP.x);
            float right = Math.max(leftP.x, rightP.x);
            float top = Math.min(topP.y, bottomP.y);
            float bottom = Math.max(topP.y, bottomP.y);

            RectF rect = new RectF(left, top, right, bottom);
            canvas.drawArc(rect, 0, 360, false, paint);
            rotatePointsToAngle(points, degrees);
        }
        canvas.restore();
    }

    private void drawOval(Canvas canvas, Matrix matrix) {
        // Two passes: a wide, translucent dark stroke first, then the thin, light line on top, so
        // the outline stays visible on any photo.
        getPaint().setColor(0x8E000000);
        getPaint().setXfermode(null);
        getPaint().setStrokeWidth(shadowWidth);
        getPaint().setStyle(Paint.Style.STROKE);
        drawOvalAbstract(canvas, matrix, getPaint());

        getPaint().setColor(0xCCFFFFFF);
        getPaint().setXfermode(null);
        getPaint().setStrokeWidth(lineWidth);
        getPaint().setStyle(Paint.Style.STROKE);
        drawOvalAbstract(canvas, matrix, getPaint());
    }

    private void drawPoints(Canvas canvas, Matrix matrix) {
        drawDrawableByPointAtBitmap(pointDrawable, pointLeft, matrix, canvas);
        drawDrawableByPointAtBitmap(pointDrawable, pointRight, matrix, canvas);
        drawDrawableByPointAtBitmap(pointDrawable, pointTop, matrix, canvas);
        drawDrawableByPointAtBitmap(pointDrawable, pointBottom, matrix, canvas);

        // The center icon is drawn at getCenterPoint, not at a handle.
        PointF zoomCenter = getCenterPoint();
        drawDrawableByPointAtBitmap(pointCenterDrawable, zoomCenter, matrix, canvas);
    }

    // Scratch values for the right, top and bottom branches of onPointMoved. They are overwritten
    // on each call and hold nothing between moves.
    private ArrayList points;
    private PointF resultPoint;
    private float degrees;
    private float shift;

    @Override
    protected void onPointMoved(PointF point, PointF delta) {
        super.onPointMoved(point, delta);

        if (point == pointLeft) {
            PointF tempPointLeft = new PointF(pointLeft.x + delta.x, pointLeft.y + delta.y);
            List<PointF> points = new ArrayList<PointF>();
            points.add(tempPointLeft);
            points.add(pointLeft);
            points.add(pointRight);

            float degrees = (float) getRotationTotalDegrees();
            rotatePointsToAngle(points, -degrees);
            float shift = tempPointLeft.x - pointLeft.x;
            pointLeft.set(pointLeft.x + shift, pointLeft.y);
            pointRight.set(pointRight.x - shift, pointRight.y);
            rotatePointsToAngle(points, degrees);
        }

        if (point == pointRight) {
            resultPoint = new PointF(pointRight.x + delta.x, pointRight.y + delta.y);
            points = new ArrayList();
            points.add(resultPoint);
            points.add(pointLeft);
            points.add(pointRight);

            degrees = (float) getRotationTotalDegrees();
            rotatePointsToAngle(points, -degrees);
            shift = resultPoint.x - pointRight.x;
            pointLeft.set(pointLeft.x - shift, pointLeft.y);
            pointRight.set(pointRight.x + shift, pointRight.y);
            rotatePointsToAngle(points, degrees);
        }

        if (point == pointTop) {
            resultPoint = new PointF(pointTop.x + delta.x, pointTop.y + delta.y);
            points = new ArrayList<PointF>();
            points.add(resultPoint);
            points.add(pointTop);
            points.add(pointBottom);

            degrees = (float) getRotationTotalDegrees();
            rotatePointsToAngle(points, -degrees);
            shift = resultPoint.y - pointTop.y;
            pointTop.set(pointTop.x, pointTop.y + shift);
            pointBottom.set(pointBottom.x, pointBottom.y - shift);
            rotatePointsToAngle(points, degrees);
        }

        if (point == pointBottom) {
            resultPoint = new PointF(pointBottom.x + delta.x, pointBottom.y + delta.y);
            points = new ArrayList<PointF>();
            points.add(resultPoint);
            points.add(pointTop);
            points.add(pointBottom);
            degrees = (float) getRotationTotalDegrees();
            rotatePointsToAngle(points, -degrees);
            shift = resultPoint.y - pointBottom.y;
            pointTop.set(pointTop.x, pointTop.y - shift);
            pointBottom.set(pointBottom.x, pointBottom.y + shift);
            rotatePointsToAngle(points, degrees);
        }
    }
}
