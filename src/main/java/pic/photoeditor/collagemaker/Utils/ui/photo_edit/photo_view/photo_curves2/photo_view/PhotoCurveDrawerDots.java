/*
 * Draws a variant of the curves editor with a fixed 3 by 3 grid in place of section lines, no text
 * labels, and the control points drawn above the curve. The border, dashed identity diagonal and
 * curve use the same shared paint and conversions as the base drawer.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves2.photo_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class PhotoCurveDrawerDots extends PhotoCurveDrawer {


    public PhotoCurveDrawerDots(final PhotoCurveModel curveModel, Context context) {
        super(curveModel, context);
    }


    /**
     * The base draw finishes with the curve, so points drawn afterwards sit on top of it.
     */
    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);

        this.drawPoints(canvas, COLOR_POINT, COLOR_POINT_SELECTED, pointWidth, pointWidthSelected);
    }

    /**
     * An empty override removes the label strip from the base draw sequence.
     */
    @Override
    protected void drawTexts(Canvas canvas, int color, float gridWidth) {
        // No section labels in this mode.
    }

    /**
     * Draws two vertical and two horizontal lines at thirds of the padded area, ignoring
     * sectionCount.
     */
    @Override
    protected void drawGrid(Canvas canvas, int color, float width) {
        if (paint == null || canvas == null) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);


        RectF region = new RectF(
                convertX01ToScreen(0f),
                convertY01ToScreen(1f),
                convertX01ToScreen(1f),
                convertY01ToScreen(0f)
        );

        int regionColumnCount = 3;
        for (int i = 1; i < regionColumnCount; i++) {
            float x = region.width() * (float) i / (float) regionColumnCount;
            canvas.drawLine(region.left + x, region.top, region.left + x, region.bottom, paint);
        }

        int regionRowsCount = 3;
        for (int i = 1; i < regionRowsCount; i++) {
            float y = region.height() * (float) i / (float) regionRowsCount;
            canvas.drawLine(region.left, region.top + y, region.right, region.top + y, paint);
        }


        // Same dashed diagonal as the base grid, at double the line width.
        paint.setPathEffect(dashEffect);
        paint.setStrokeWidth(paint.getStrokeWidth() * 2);
        Path dash = new Path();
        dash.moveTo(region.left, region.bottom);
        dash.lineTo(region.right, region.top);
        canvas.drawPath(dash, paint);
        paint.setPathEffect(null);
    }


}
