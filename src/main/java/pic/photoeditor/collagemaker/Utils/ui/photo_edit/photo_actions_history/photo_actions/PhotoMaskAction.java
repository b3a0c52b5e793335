/*
 * Cuts a crop out of a photo and lays a coloured mask shape over it. The crop is held in fractions
 * of the bitmap, so applyWithOOM first scales it to pixels. It then draws the mask chosen by
 * typeId from PhotoMaskFactory onto an empty canvas of the crop size. Finally it draws the photo,
 * shifted by the crop origin, with DST_ATOP. applyTransform maps the same crop through the
 * caller's points.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import pic.photoeditor.collagemaker.Utils.photo_utils.UtilsRect;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask.PhotoImageViewMask;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask.PhotoMaskDrawable;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask.PhotoMaskFactory;

public class PhotoMaskAction extends PhotoBaseAction {
    private float alpha;
    private float padding;
    private int color;
    private RectF crop;
    private int typeId;
    private RectF bitmapProportion = new RectF(0f, 0f, 1f, 1f);
    private transient Context context;


    public PhotoMaskAction() {

    }

    @Override
    public PointF[] applyTransform(PointF[] points) {
        // The crop corners are moved by the matrix that maps UtilsRect.createStartRect10() onto
        // points.
        PointF[] pointsResult = UtilsRect.applayMatrixToPoints(UtilsRect.rectToPoints(new RectF(crop)), UtilsRect.getMatrixPolyToPoly(UtilsRect.createStartRect10(), points));
        return UtilsRect.clonePoints(pointsResult);
    }

    @Override
    public int getProgressWeight() {
        return 1;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setBitmapProportion(RectF bitmapProportion) {
        this.bitmapProportion = bitmapProportion;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setToCrop(RectF crop) {
        this.crop = crop;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    @Override
    protected Bitmap applyWithOOM(Bitmap bitmap) throws OutOfMemoryError {

        RectF rectonbitmap = new RectF();
        // Fractions to pixels: crop 0.1, 0.2, 0.9, 0.8 on a 1000x500 bitmap gives 100, 100, 900,
        // 400, an 800x300 output. setToCrop must have been called first.
        rectonbitmap.left = crop.left * bitmap.getWidth();
        rectonbitmap.top = crop.top * bitmap.getHeight();
        rectonbitmap.bottom = crop.bottom * bitmap.getHeight();
        rectonbitmap.right = crop.right * bitmap.getWidth();


        PhotoMaskFactory photoMaskFactory = new PhotoMaskFactory();
        // If the factory returns null, no mask is drawn, and DST_ATOP over the empty canvas leaves
        // the cropped photo unchanged.
        PhotoMaskDrawable maskDrawable2 = photoMaskFactory.getMaskById(typeId, context);
        // alpha in 0..1 becomes the top byte: 0.5 gives 127 << 24. It replaces the alpha of color.
        if (maskDrawable2 != null) maskDrawable2.setColor((color & 0x00FFFFFF) | ((int) (alpha * 255f) << 24));

        Bitmap canvasBitmap = Bitmap.createBitmap((int) rectonbitmap.width(), (int) rectonbitmap.height(), Bitmap.Config.ARGB_8888);
        Canvas canvasLower = new Canvas(canvasBitmap);
        if (maskDrawable2 != null) {
            PhotoImageViewMask.setMaskBounds(padding, canvasBitmap.getWidth(), canvasBitmap.getHeight(), maskDrawable2);
            maskDrawable2.draw(canvasLower);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // DST_ATOP keeps the photo's alpha and lets the mask, already on the canvas, cover the
        // photo in proportion to the mask's own alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        // Negative offsets put the crop's top-left corner at the canvas origin.
        canvasLower.drawBitmap(bitmap, -rectonbitmap.left, -rectonbitmap.top, paint);
        return canvasBitmap;
    }
}
