/*
 * Variant of the blur mask presenter that uses a linear band instead of a circle. The band covers
 * the middle half of the bitmap's height and runs far past both sides. Its outline is drawn as two
 * edge lines, and scaling is limited by the matrix scale alone.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.ScaleGestureDetector;

import pic.photoeditor.collagemaker.R;

public class PhotoGaussianBlurPresenterLine extends PhotoGaussianBlurPresenter {

    @Override
    public void onDrawArea(Canvas c, Matrix matrix, int alpha) {
        // Maps the top-edge and bottom-edge corners through the mask matrix and then the view
        // matrix. Each edge is drawn wide in half-alpha dark, then thin in white on top.
        Rect rect2 = mask.getBounds();
        float[] fpoints = new float[] {
            rect2.left, rect2.top, rect2.right, rect2.top,
            rect2.left, rect2.bottom, rect2.right, rect2.bottom
        };
        maskMatrix.mapPoints(fpoints);
        matrix.mapPoints(fpoints);

        paintArea.setAlpha(alpha);
        paintArea.setStrokeWidth(5);
        paintArea.setColor(colorShadow);
        paintArea.setAlpha(alpha / 2);
        c.drawLine(fpoints[0], fpoints[1], fpoints[2], fpoints[3], paintArea);
        c.drawLine(fpoints[4], fpoints[5], fpoints[6], fpoints[7], paintArea);

        paintArea.setStrokeWidth(3);
        paintArea.setColor(colorArea);
        paintArea.setAlpha(alpha);
        c.drawLine(fpoints[0], fpoints[1], fpoints[2], fpoints[3], paintArea);
        c.drawLine(fpoints[4], fpoints[5], fpoints[6], fpoints[7], paintArea);

    }

    @Override
    public void onInit(Context context) {
        // The superclass loads the radial mask and the paints. The mask is then replaced by the
        // linear one, and the paints are kept.
        super.onInit(context);
        if (context == null || context.getResources() == null)
            return;
        mask = (BitmapDrawable) context.getResources().getDrawable(R.drawable.blur_linear_mask);
        if (mask != null && mask.getPaint() != null)
            mask.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void onResetMaskSize(Bitmap srcBitmap) {
        // The cast happens before the multiply, so 400x300 gives 500*4 = 2000 and bounds (-2000,
        // 75, 2400, 225).
        int l2 = (int) Math.sqrt(srcBitmap.getWidth() * srcBitmap.getWidth() + srcBitmap.getHeight() * srcBitmap.getHeight()) * 4;
        mask.setBounds(-l2, srcBitmap.getHeight() / 4, srcBitmap.getWidth() + l2, srcBitmap.getHeight() - srcBitmap.getHeight() / 4);
    }

    @Override
    public void onScale(ScaleGestureDetector detector, Bitmap srcBitmap) {
        float factor = detector.getScaleFactor();
        Rect rect = mask.getBounds();
        maskMatrix.postScale(factor, factor, rect.centerX(), rect.centerY());

        // Undoes the step when the overall scale would leave the range 0.25..2.
        if (maskMatrix.mapRadius(1) > 2 || maskMatrix.mapRadius(1) < 0.25f)
            maskMatrix.postScale(1.0f / factor, 1.0f / factor, rect.centerX(), rect.centerY());
        normolizeCenter(srcBitmap);
    }
}
