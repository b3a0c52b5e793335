/*
 * Zoomable image view that always measures itself square and can export what it currently shows.
 * The colour passed to setBackgroundColor is kept in color. It fills the export behind the photo,
 * and the mask subclass reuses it for its mask. applay renders the visible region with
 * getCroppedImage, saves it, and recycles the rendered copy.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import filters.FilterDrawable;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoImageViewTouchSquare extends ImageViewTouch {

    /**
     * Last colour given to setBackgroundColor; white until then.
     */
    protected int color = Color.WHITE;

    public PhotoImageViewTouchSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns whatever name Utils.saveBitmap gives the saved image. The bitmap is recycled right
     * after, so getCroppedImage must hand back a bitmap nothing else still uses.
     */
    public String applay() {
        Bitmap save = getCroppedImage();
        String name = Utils.saveBitmap(save, getContext());
        save.recycle();
        return name;
    }

    /**
     * Maps the view rectangle through the inverted image matrix to find the visible region in
     * bitmap pixels. It then draws the bitmap, offset by that region's origin, onto a
     * background-filled bitmap of the region's size. It expects the drawable to be a
     * BitmapDrawable or FilterDrawable.
     */
    public Bitmap getCroppedImage() {
        Bitmap bitmap = null;
        if (getDrawable() instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        if (getDrawable() instanceof FilterDrawable)
            bitmap = ((FilterDrawable) getDrawable()).getBitmap();
        RectF from = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF to = new RectF(0, 0, getWidth(), getHeight());
        Matrix matrix = new Matrix(getImageMatrix());
        Matrix iMatrix = new Matrix();
        matrix.invert(iMatrix);
        iMatrix.mapRect(to);
        from.top = from.top - to.top;
        from.bottom = from.bottom - to.top;
        from.left = from.left - to.left;
        from.right = from.right - to.left;
        Bitmap cropped = Bitmap.createBitmap((int) to.width(), (int) to.height(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Canvas canvas = new Canvas(cropped);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, from.left, from.top, paint);
        return cropped;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Throwables from drawing are printed, and the frame keeps whatever was drawn before the
        // failure.
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Shrinks the longer side to the shorter: 1080 by 1500 becomes 1080 by 1080, rounded by
        // adding 0.5.
        if (width > height * (1 / 1f))
            width = (int) (height * (1 / 1f) + 0.5);
        else
            height = (int) (width / (1 / 1f) + 0.5);

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        super.setBackgroundDrawable(new ColorDrawable(color));
    }
}
