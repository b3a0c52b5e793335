/*
 * Paints the tone-curve editor onto a canvas: a bordered box, an optional grid, the model's
 * sampled curve line and its control points as filled circles. Every shape is placed by mapping
 * 0..1 curve coordinates into the padded area, with Y flipped so higher values sit higher on
 * screen. The owner pushes padding and grid section count through setters before calling draw,
 * while draw reads the canvas size itself. The drawer only reads the model and never changes its
 * points or curve line.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves.photo_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoCurveDrawer {
    private static final float STROKE_WIDTH = 3; //curve line width
    private static final float POINT_WIDTH = 11; //point ellipse width
    private static final float POINT_WIDTH_SELECTED = 18; //selected point ellipse width
    private static final int COLOR_LINE = Color.WHITE; //curve line color
    private static final int COLOR_POINT = Color.WHITE; //point ellipse color
    private static final int COLOR_POINT_SELECTED = Color.WHITE; //selected point ellipse color
    /**
     * Pixel sizes, converted once in the constructor from the dp constants.
     */
    private final float strokeWidth;
    private final float pointWidth;
    private final float pointWidthSelected;
    private PhotoCurveModel model;
    /**
     * One Paint serves every draw step. Each step sets its own style, width and colour before
     * drawing, so no step depends on settings left by another.
     */
    private Paint paint;
    private static final float BORDER_WIDTH = 2;  //box border width
    private static final int COLOR_BORDER = Color.WHITE;  //box border color
    private final float borderWidth;

    private static final float BORDER_SHADOW_WIDTH = 6;  //box border shadow width
    private static final int COLOR_SHADOW = Color.parseColor("#63000000");  //drop shadow color
    private static final int COLOR_SHADOW_BORDER = Color.parseColor("#63000000");  //box border shadow color
    private final float borderShadowWidth;

    private static final int COLOR_GRID = Color.parseColor("#80ffffff");  //grid lines color
    private final float gridWidth;
    private static final float GRID_WIDTH = 1;  //grid line width

    private Path curvePath = new Path();
    private boolean isShadowEnable = true;

    private static final float PADDING_BASE = 0f; //default padding around the curve box

    private float paddingBottom = PADDING_BASE;
    private float paddingLeft = PADDING_BASE;
    private float paddingRight = PADDING_BASE;
    private float paddingTop = PADDING_BASE;
    private int sectionCount = 0; //number of grid sections; below 2 no grid lines are drawn

    /**
     * Overwritten from the canvas size at the start of each draw call, so values set through
     * setViewWidth and setViewHeight only last until then.
     */
    private float viewHeight = 1;
    private float viewWidth = 1;


    public PhotoCurveDrawer(PhotoCurveModel model, Context context) {
        this.model = model;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        this.strokeWidth = Utils.dpToPx(STROKE_WIDTH, context);
        this.pointWidth = Utils.dpToPx(POINT_WIDTH, context);
        this.pointWidthSelected = Utils.dpToPx(POINT_WIDTH_SELECTED, context);
        this.borderWidth = Utils.dpToPx(BORDER_WIDTH, context);
        this.borderShadowWidth = Utils.dpToPx(BORDER_SHADOW_WIDTH, context);
        this.gridWidth = Utils.dpToPx(GRID_WIDTH, context);
        this.paddingBottom = Utils.dpToPx(PADDING_BASE, context);
        this.paddingLeft = Utils.dpToPx(PADDING_BASE, context);
        this.paddingRight = Utils.dpToPx(PADDING_BASE, context);
        this.paddingTop = Utils.dpToPx(PADDING_BASE, context);
    }

    public void setModel(PhotoCurveModel model) {
        this.model = model;
    }

    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingRight(float paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingBottom(float paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
    }

    /**
     * The call order sets the layering: border shadow, grid, border, the optional shadow copies of
     * curve and points, then the white curve and points on top. The shadow copies are 3 px wider,
     * so they show as a dark rim around the shapes drawn over them.
     */
    public void draw(Canvas canvas) {
        if (paint == null) {
            return;
        }
        if (canvas == null) {
            return;
        }

        viewHeight = canvas.getHeight();
        viewWidth = canvas.getWidth();

        drawBorderShadow(canvas, COLOR_SHADOW_BORDER, borderShadowWidth);
        drawGrid(canvas, COLOR_GRID, gridWidth);
        drawBorder(canvas, COLOR_BORDER, borderWidth);
        if (isShadowEnable) {
            // draw drop shadow (line and points)
            drawCurve(canvas, COLOR_SHADOW, strokeWidth + 3f);
            drawPoints(canvas, COLOR_SHADOW, COLOR_SHADOW, pointWidth + 3f, pointWidthSelected + 3f);
        }
        drawCurve(canvas, COLOR_LINE, strokeWidth);
        drawPoints(canvas, COLOR_POINT, COLOR_POINT_SELECTED, pointWidth, pointWidthSelected);
    }

    //draw outer border for curve box
    private void drawBorder(Canvas canvas, int color, float width) {
        if (paint == null) {
            return;
        }
        if (canvas == null) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);

        // The top-left corner is (0, 1) and the bottom-right is (1, 0) in curve space, because Y
        // is flipped when mapped to the screen.
        canvas.drawRect(
            convertX01ToScreen(0), convertY01ToScreen(1),
            convertX01ToScreen(1), convertY01ToScreen(0),
            paint
        );
    }

    //draw outer border shadow for curve box
    private void drawBorderShadow(Canvas canvas, int color, float width) {
        if (paint == null) {
            return;
        }
        if (canvas == null) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);

        // Each side is pushed out by half the stroke width, so the shadow stroke sits just outside
        // the border rectangle.
        canvas.drawRect(
            convertX01ToScreen(0) - (width / 2), convertY01ToScreen(1) - (width / 2),
            convertX01ToScreen(1) + (width / 2), convertY01ToScreen(0) - (width / -2),
            paint
        );
    }

    //draw grid lines inside curve box
    private void drawGrid(Canvas canvas, int color, float width) {
        if (paint == null) {
            return;
        }
        if (canvas == null) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);

        float x1 = convertX01ToScreen(0);
        float x2 = convertX01ToScreen(1);
        float y1 = convertY01ToScreen(1);
        float y2 = convertY01ToScreen(0);

        float xx1 = convertX01ToScreen(0.33333333f);
        float xx2 = convertX01ToScreen(0.66666667f);
        float yy1 = convertY01ToScreen(0.33333333f);
        float yy2 = convertY01ToScreen(0.66666667f);

        RectF layoutRect = new RectF(x1, y1, x2, y2);
        int sections = sectionCount;

        // Draws sections - 1 evenly spaced vertical lines, and the next loop draws as many
        // horizontal ones. With 3 sections and a box 280 px wide, the vertical lines fall 93.3 px
        // and 186.7 px from the left edge. Counts below 2 draw no lines.
        for (int i = 1; i < sections; i++) {
            float yPos = (layoutRect.width() * i) / sections;
            canvas.drawLine(layoutRect.left + yPos, layoutRect.top, layoutRect.left + yPos, layoutRect.bottom, paint);
        }
        for (int i = 1; i < sections; i++) {
            float xPos = (layoutRect.height() * i) / sections;
            canvas.drawLine(layoutRect.left, layoutRect.top + xPos, layoutRect.right, layoutRect.top + xPos, paint);
        }
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    /**
     * Maps a 0..1 X value into the padded box. With width 300 and 10 px padding on each side, 0.5
     * becomes 280 × 0.5 + 10 = 150.
     */
    private float convertX01ToScreen(float value01) {
        return (viewWidth - paddingLeft - paddingRight) * value01 + paddingLeft;
    }

    /**
     * Maps a 0..1 Y value with the axis flipped, so 1 lands on the top padding edge and 0 on the
     * bottom. With height 300 and 10 px padding, 0.25 becomes 0.75 × 280 + 10 = 220.
     */
    private float convertY01ToScreen(float value01) {
        return (1 - value01) * (viewHeight - paddingTop - paddingBottom) + paddingTop;
    }

    //draw curve line
    private void drawCurve(Canvas canvas, int color, float width) {
        if (paint == null) {
            return;
        }
        if (curvePath == null) {
            return;
        }
        if (model == null) {
            return;
        }
        if (canvas == null) {
            return;
        }
        if (model.getCurveLinePoints() == null) {
            return;
        }
        if (model.getCurveLinePoints().size() <= 0) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);

        List<PointF> points = model.getCurveLinePoints();
        PointF firstPoint = points.get(0);
        // The curve is drawn as straight segments between consecutive samples, and the Path is
        // reset and reused instead of being allocated on each call.
        curvePath.reset();
        curvePath.moveTo(convertX01ToScreen(firstPoint.x), convertY01ToScreen(firstPoint.y));
        for (int index = 0; index < points.size(); index++) {
            PointF point = points.get(index);
            curvePath.lineTo(convertX01ToScreen(point.x), convertY01ToScreen(point.y));
        }
        canvas.drawPath(curvePath, paint);
    }

    //draw points and handles
    private void drawPoints(Canvas canvas, int color, int colorSelected, float width, float widthSelected) {
        if (paint == null) {
            return;
        }
        if (model == null) {
            return;
        }
        if (canvas == null) {
            return;
        }
        if (model.getPoints() == null) {
            return;
        }
        if (model.getPoints().size() <= 0) {
            return;
        }

        int c;
        // A stroke width of 0 with FILL style gives solid circles whose size comes only from the
        // radius.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);

        List<PhotoCurvePoint> points = model.getPoints();
        for (int i = 0; i < points.size(); i++) {
            PhotoCurvePoint point = points.get(i);
            boolean isSelected = point.isSelected;
            float centerX = point.posX;
            float centerY = point.posY;
            float radius;

            // Selected points use the larger diameter, and the radius is half the given width; an
            // 18 px selected width gives a 9 px radius.
            if (isSelected) {
                radius = widthSelected / 2.0f;
            } else {
                radius = width / 2.0f;
            }
            float x1 = convertX01ToScreen(centerX);
            float y1 = convertY01ToScreen(centerY);

            if (isSelected) {
                c = colorSelected;
            } else {
                c = color;
            }

            paint.setColor(c);
            canvas.drawCircle(x1, y1, radius, paint);
        }
    }
}
