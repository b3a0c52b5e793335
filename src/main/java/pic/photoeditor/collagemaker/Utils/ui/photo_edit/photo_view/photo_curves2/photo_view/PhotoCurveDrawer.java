/*
 * Renders a curves editor onto a Canvas: a bordered grid, one text label per section, a dashed
 * diagonal and the curve polyline read from a PhotoCurveModel. Every coordinate held by the model
 * is in a 0..1 space, and convertX01ToScreen and convertY01ToScreen map it into the view rectangle
 * inside the paddings, with y flipped so 0 is the bottom edge. One Paint is shared by all steps,
 * so each draw method sets its own style, width and color before drawing. The owning view pushes
 * section count, paddings and line color before calling draw, and draw then reads the canvas size
 * itself.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves2.photo_view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

/**
 * Subclasses reuse the protected paint, point widths, dash effect and conversion helpers to add or
 * replace layers.
 */
public class PhotoCurveDrawer {

    /**
     * Selected and unselected points share the same color, so in drawPoints a selected point
     * differs only by its larger diameter.
     */
    protected static final int COLOR_POINT_SELECTED = Color.WHITE;

    /**
     * The color of points.
     */
    protected static final int COLOR_POINT = Color.WHITE;

    /**
     * The color of a border.
     */
    private static final int COLOR_BORDER = Color.WHITE;

    private static final int COLOR_SHADOW = Color.parseColor("#63000000");

    private static final int COLOR_SHADOW_BORDER = Color.parseColor("#63000000");

    /**
     * Opaque white used for the section labels drawn by drawTexts.
     */
    private static final int COLOR_TEXT = Color.parseColor("#ffffffff");

    /**
     * The color of grid.
     */
    private static final int COLOR_GRID = Color.parseColor("#7fffffff");

    /**
     * The color of the line.
     */
    private static final int COLOR_LINE = Color.WHITE;

    /**
     * Dash length and gap in dp for the diagonal reference line; the constructor converts both to
     * pixels for dashEffect.
     */
    public static final int DASH_STROKE = 12;
    public static final int DASH_SPACE = 6;


    /**
     * The width of the curve line.
     */
    private final float strokeWidth;

    /**
     * The width of points.
     */
    protected final float pointWidth;

    /**
     * The width of points when they are selected.
     */
    protected final float pointWidthSelected;

    /**
     * The width of a border.
     */
    private final float borderWidth;

    private final float borderShadowWidth;


    /**
     * The width of grid.
     */
    private final float gridWidth;

    /**
     * Pixel values of DASH_STROKE and DASH_SPACE, fixed at construction.
     */
    private final float dashStroke;

    private final float dashSpace;


    /**
     * The constructor sets this from MAX_TEXT_SIZE, but drawTexts overwrites it on every pass with
     * a value derived from the grid width.
     */
    private float maxTextSize = 100;

    /**
     * Pixel inset applied to both the left and the right side of each label section.
     */
    private final float textPaddings;

    /**
     * Shared with subclasses; drawGrid attaches it only while stroking the diagonal and clears it
     * right after.
     */
    protected PathEffect dashEffect;

    /**
     * The default padding around the grid.
     */
    private static final float PADDING_BASE = 0;


    /**
     * The width of the point.
     */
    private static final float POINT_WIDTH = 11f;

    /**
     * The width of point when it's selected.
     */
    private static final float POINT_WIDTH_SELECTED = 18f;

    /**
     * The width of the curve line.
     */
    private static final float STROKE_WIDTH = 3f;

    /**
     * The width of a border.
     */
    private static final float BORDER_WIDTH = 2f;

    private static final float BORDER_SHADOW_WIDTH = 6f;


    /**
     * The width of grid.
     */
    private static final float GRID_WIDTH = 1f;

    /**
     * Label size in dp, converted in the constructor; it only matters until the first drawTexts
     * call replaces it.
     */
    private static final float MAX_TEXT_SIZE = 13f;

    private static final float TEXT_PADDING_SIZE = 5f;

    /**
     * One Paint reused by every draw step, so its style, width, color and path effect carry over
     * from one step to the next unless set again.
     */
    protected Paint paint;
    private PhotoCurveModel model;

    /**
     * Reused across frames; drawCurve resets it before rebuilding, so no per-frame Path is
     * allocated.
     */
    private Path curvePath = new Path();
    private float aspectRation;

    private boolean isShadowEnable = true;

    private int lineColor = Color.parseColor("#ffffffff");
    private float paddingBottom = PADDING_BASE;
    private float paddingLeft = PADDING_BASE;
    private float paddingRight = PADDING_BASE;
    private float paddingTop = PADDING_BASE;
    /**
     * Number of equal vertical sections; at zero no labels and no section lines are drawn.
     */
    private int sectionCount = 0;
    /**
     * Placeholder labels that the constructor replaces with localized strings; label i is drawn in
     * section i.
     */
    private String[] texts = new String[]{
            "Darks",
            "Shadows",
            "Midtones",
            "Highlights",
            "Lights"
    };
    /**
     * Placeholder sizes; draw replaces both with the canvas size on every call.
     */
    private float viewHeight = 1;
    private float viewWidth = 1;


    /**
     * Converts every dp constant to pixels once through Utils.dpToPx, builds the dash effect and
     * loads the five section labels from resources.
     */
    public PhotoCurveDrawer(final PhotoCurveModel curveModel, Context context) {
        this.model = curveModel;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);

        strokeWidth = Utils.dpToPx(STROKE_WIDTH, context);
        pointWidth = Utils.dpToPx(POINT_WIDTH, context);
        pointWidthSelected = Utils.dpToPx(POINT_WIDTH_SELECTED, context);
        borderWidth = Utils.dpToPx(BORDER_WIDTH, context);
        borderShadowWidth = Utils.dpToPx(BORDER_SHADOW_WIDTH, context);
        gridWidth = Utils.dpToPx(GRID_WIDTH, context);

        paddingBottom = Utils.dpToPx(PADDING_BASE, context);
        paddingLeft = Utils.dpToPx(PADDING_BASE, context);
        paddingRight = Utils.dpToPx(PADDING_BASE, context);
        paddingTop = Utils.dpToPx(PADDING_BASE, context);

        dashStroke = Utils.dpToPx(DASH_STROKE, context);
        dashSpace = Utils.dpToPx(DASH_SPACE, context);


        maxTextSize = Utils.dpToPx(MAX_TEXT_SIZE, context);
        textPaddings = Utils.dpToPx(TEXT_PADDING_SIZE, context);

        // The array alternates on and off lengths, so the diagonal is dashStroke drawn, dashSpace
        // skipped, repeated from the start of the path.
        dashEffect = new DashPathEffect(new float[]{dashStroke, dashSpace}, 0);
        Resources resources = context.getResources();
        texts = new String[]{
                resources.getString(R.string.edit_tool_lights_curves_shadows),
                resources.getString(R.string.edit_tool_lights_curves_darks),
                resources.getString(R.string.edit_tool_lights_curves_midtones),
                resources.getString(R.string.edit_tool_lights_curves_lights),
                resources.getString(R.string.edit_tool_lights_curves_highlights)
        };

    }

    public float getAspectRation() {
        return aspectRation;
    }

    public void setAspectRation(float aspectRation) {
        this.aspectRation = aspectRation;
    }


    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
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
     * Layers are drawn back to front, so the curve ends up above grid, border and labels.
     */
    public void draw(Canvas canvas) {
        if (paint == null || canvas == null) {
            return;
        }


        // The canvas size overrides any width or height passed to setViewWidth or setViewHeight
        // before this call.
        viewHeight = (float) canvas.getHeight();
        viewWidth = (float) canvas.getWidth();

        drawGrid(canvas, COLOR_GRID, gridWidth);
        drawBorder(canvas, COLOR_GRID, gridWidth);
        drawTexts(canvas, COLOR_TEXT, gridWidth);

        drawCurve(canvas, lineColor, strokeWidth);
    }


    /**
     * Places one label per section in a strip from 0.1 down to 0 in curve space, which is the
     * bottom tenth of the grid.
     */
    protected void drawTexts(Canvas canvas, int color, float gridWidth) {
        if (paint == null || canvas == null) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.gridWidth);
        paint.setColor(color);

        float left = convertX01ToScreen(0f);
        float right = convertX01ToScreen(1f);
        float top = convertY01ToScreen(1f);
        float bottom = convertY01ToScreen(0f);

        // Replaces the grid top so each label box covers only that bottom strip.
        top = convertY01ToScreen(0.1f);


        float textPadding = textPaddings;


        float totalWidth = right - left;
        // The font ceiling scales with grid width: a 600 px wide grid gives 20 px, which
        // drawTextAtCenter may shrink further.
        maxTextSize = totalWidth / 30f;

        for (int i = 0; i < sectionCount; i++) {
            // With width 600, five sections and padding p, section 0 spans left+p to left+120-p
            // and section 4 spans left+480+p to left+600-p.
            float sectionLeft = (totalWidth * (float) i) / (float) sectionCount + left + textPadding;
            float sectionRight = (totalWidth * (float) (i + 1)) / (float) sectionCount + left - textPadding;
            RectF textRect = new RectF(
                    sectionLeft,
                    top,
                    sectionRight,
                    bottom
            );

            drawTextAtCenter(
                    this.texts[i],
                    textRect,
                    maxTextSize,
                    paint,
                    canvas
            );
        }

    }

    /**
     * Draws text centered in rectF, starting at maxTextSize and shrinking one pixel at a time
     * until its bounds are strictly smaller than the box on both axes or the size falls below 1.
     */
    private void drawTextAtCenter(String text, RectF rectF, float maxTextSize, Paint paint, Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        Rect bounds = new Rect();

        paint.setTextSize(maxTextSize);
        // Bounds are measured relative to the text origin, so the same rectangle serves both the
        // fit test and the centering below.
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Shrink the text until it fits into the given rectangle.
        while ((bounds.width() >= rectF.width() || bounds.height() >= rectF.height()) && maxTextSize >= 1) {
            maxTextSize--;
            paint.setTextSize(maxTextSize);
            paint.getTextBounds(text.toString(), 0, text.length(), bounds);
        }

        // Subtracting exactCenterX centers the glyphs horizontally, and the baseline sits half the
        // bound height below the box center: center 100 and height 15 give 107, because the
        // halving is integer division.
        canvas.drawText(
                text,
                rectF.centerX() - bounds.exactCenterX(),
                rectF.centerY() + (float) (bounds.height() / 2),
                paint
        );
    }


    /**
     * Draws vertical separators at i/sectionCount for i from 1 to sectionCount-1, so five sections
     * yield four lines and one or zero sections yield none; then a dashed line from bottom-left to
     * top-right marks the identity curve.
     */
    protected void drawGrid(Canvas canvas, int color, float width) {
        if (paint == null || canvas == null) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);

        float left = convertX01ToScreen(0f);
        float right = convertX01ToScreen(1f);
        float top = convertY01ToScreen(1f);
        float bottom = convertY01ToScreen(0f);

        float x1_3 = convertX01ToScreen(1f / 3f);
        float x2_3 = convertX01ToScreen(2f / 3f);

        float y1_3 = convertY01ToScreen(1f / 3f);
        float y2_3 = convertY01ToScreen(2f / 3f);

        RectF region = new RectF(left, top, right, bottom);


        for (int i = 1; i < sectionCount; i++) {

            float x = region.width() * (float) i / (float) sectionCount;
            canvas.drawLine(region.left + x, region.top, region.left + x, region.bottom, paint);
        }


        paint.setPathEffect(dashEffect);
        // Doubles the width just set, so the diagonal is twice as thick as the separators.
        paint.setStrokeWidth(paint.getStrokeWidth() * 2);
        Path dash = new Path();
        dash.moveTo(region.left, region.bottom);
        dash.lineTo(region.right, region.top);
        canvas.drawPath(dash, paint);
        // Clearing the effect keeps later steps solid; the doubled width is undone because the
        // next step sets its own stroke width.
        paint.setPathEffect(null);
    }


    /**
     * Outlines the whole 0..1 area inside the paddings.
     */
    private void drawBorder(Canvas canvas, int color, float width) {
        if (paint == null || canvas == null) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);

        float left = convertX01ToScreen(0f);
        float right = convertX01ToScreen(1f);
        float top = convertY01ToScreen(1f);
        float bottom = convertY01ToScreen(0f);


        canvas.drawRect(left, top, right, bottom, this.paint);
    }


    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;

    }

    /**
     * Maps 0..1 onto the span between the left and right paddings: width 400 with 20 px paddings
     * maps 0.5 to (400-40)*0.5+20 = 200.
     */
    protected float convertX01ToScreen(float x) {
        return (this.viewWidth - this.paddingLeft - this.paddingRight) * x + this.paddingLeft;
    }

    /**
     * Flips y so that 1 is the top: with height 400 and 10 px paddings, y 0 maps to 390 and y 1
     * maps to 10.
     */
    protected float convertY01ToScreen(float y) {
        return (this.viewHeight - this.paddingTop - this.paddingBottom) * (1 - y) + this.paddingTop;

    }

    /**
     * Builds a polyline through the model's curve line points in list order; nothing is drawn when
     * that list is null or empty.
     */
    private void drawCurve(Canvas canvas, int color, float width) {
        if (paint == null || curvePath == null || model == null || canvas == null) {
            return;
        }

        if (model.getCurveLinePoints() == null || model.getCurveLinePoints().size() <= 0) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);

        List<PointF> linePoints = model.getCurveLinePoints();
        PointF point01 = linePoints.get(0);
        // Reset drops the previous frame's segments before the path is rebuilt from the current
        // points.
        curvePath.reset();
        curvePath.moveTo(convertX01ToScreen(point01.x), convertY01ToScreen(point01.y));
        for (int i = 0; i < linePoints.size(); i++) {
            PointF point = linePoints.get(i);
            curvePath.lineTo(convertX01ToScreen(point.x), convertY01ToScreen(point.y));
        }


        canvas.drawPath(curvePath, this.paint);
    }


    /**
     * Fills one circle per control point, using widthSelected or width as the diameter depending
     * on isSelected; draw in this class does not call it, while the dots subclass adds it after
     * the curve.
     */
    protected void drawPoints(Canvas canvas, int color, int colorSelected, float width, float widthSelected) {
        if (paint == null || model == null || canvas == null) {
            return;
        }

        if (model.getPoints() == null || model.getPoints().size() <= 0) {
            return;
        }

        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);

        List<PhotoCurvePoint> modelPoints = model.getPoints();
        for (int i = 0; i < modelPoints.size(); i++) {
            PhotoCurvePoint point = modelPoints.get(i);

            boolean isSelected = point.isSelected;
            float x = convertX01ToScreen(point.posX);
            float y = convertY01ToScreen(point.posY);
            float pointWidth = isSelected ? widthSelected : width;

            int pointColor = color;
            if (isSelected) {
                pointColor = colorSelected;
            }

            // Draw fill.
            this.paint.setColor(pointColor);
            canvas.drawCircle(x, y, pointWidth / 2f, this.paint);
        }
    }
}
