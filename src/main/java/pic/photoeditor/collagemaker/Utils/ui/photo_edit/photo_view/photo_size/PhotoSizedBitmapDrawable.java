/*
 * BitmapDrawable that scales its bitmap to cover its bounds and centers it, cropping any overflow.
 * It also carries a power value and a uri, which PhotoImageViewTouchScaledSquare.getAction records
 * as the blur percent and uri.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class PhotoSizedBitmapDrawable extends BitmapDrawable {
    private final double power;
    private final String uri;

    public PhotoSizedBitmapDrawable(Resources res, Bitmap bitmap, double power, String uri) {
        super(res, bitmap);
        this.power = power;
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public double getPower() {
        return power;
    }

    /**
     * Scales mrect uniformly by the larger of the two bound-to-rect ratios, so that it covers
     * boundRect, then centers it on boundRect. Example: bounds of 100x100 and a rect of 200x100
     * give ratios 0.5 and 1, so the scale is 1; the result then shifts 50 left and spans -50..150
     * by 0..100.
     */
    public static RectF coumpureExternalRect(RectF boundRect, RectF mrect) {
        RectF rect = new RectF(mrect);
        float ratioX = boundRect.width() / rect.width();
        float ratioY = boundRect.height() / rect.height();
        float ratio = Math.max(ratioX, ratioY);
        rect.set(boundRect.left, boundRect.top, boundRect.left + rect.width() * ratio, boundRect.top + rect.height() * ratio);

        float dx = -(boundRect.width() - rect.width()) / 2;
        float dy = -(boundRect.height() - rect.height()) / 2;
        rect.set(rect.left - dx, rect.top - dy, rect.right - dx, rect.bottom - dy);
        return rect;
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn when the bounds or the bitmap are missing or empty, which also keeps
        // the ratio computation from dividing by zero.
        if (getBounds() == null || getBounds().width() == 0 || getBounds().height() == 0 || getBitmap() == null || getBitmap().getWidth() == 0 || getBitmap().getHeight() == 0) {
            return;
        }
        RectF boundsRect = new RectF(getBounds());
        RectF bitmapRect = new RectF(0, 0, getBitmap().getWidth(), getBitmap().getHeight());
        RectF drawBitmapRect = coumpureExternalRect(boundsRect, bitmapRect);
        canvas.drawBitmap(getBitmap(), new Rect(0, 0, getBitmap().getWidth(), getBitmap().getHeight()), drawBitmapRect, getPaint());
    }

    public void recycle() {
        // Recycles only a bitmap that is present and not already recycled, so repeated calls do no
        // harm.
        if (getBitmap() != null && !getBitmap().isRecycled()) {
            getBitmap().recycle();
        }
    }
}
