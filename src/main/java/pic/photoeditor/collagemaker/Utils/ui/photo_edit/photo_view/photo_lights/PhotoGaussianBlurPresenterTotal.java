/*
 * Stubs out the area drawing, scaling and mask resizing of the Gaussian blur presenter, leaving
 * only a draw step that clears the canvas.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.view.ScaleGestureDetector;

public class PhotoGaussianBlurPresenterTotal extends PhotoGaussianBlurPresenter {    @Override
    public void onInit(Context context) {
        super.onInit(context);    }

    @Override
    public void onDraw_(Canvas canvas) {
        // DST_OUT with an opaque source multiplies the destination by zero alpha, so every pixel
        // becomes fully transparent.
        canvas.drawColor(0xff000000, PorterDuff.Mode.DST_OUT);    }

    @Override
    public void onDrawArea(Canvas canvas,Matrix matrix,int imageSize) {    }

    @Override
    public void onScale(ScaleGestureDetector detector, Bitmap bitmap) {    }

    @Override
    public void onResetMaskSize(Bitmap bitmap) {    }
}
