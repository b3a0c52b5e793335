/*
 * Decodes a PNG sticker from the assets once, when the item is built, and draws it stretched into
 * a rect of its pixel size; the item's matrix then places that rect on the bitmap. Construction
 * throws IllegalStateException when the asset cannot be opened or decoded, so no item exists
 * without a bitmap.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

/**
 * PNG sticker decoded from the assets at its own size. The colour is not applied: PNG stickers
 * keep their own colours.
 */
public class PhotoPngItem extends PhotoControllerItem {

    private final String name;
    private Bitmap bitmap;
    private final RectF initRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public PhotoPngItem(String name, Context context, PhotoImageViewRotate view) {
        super(context, view);
        this.name = name;
        InputStream stream = null;
        try {
            stream = context.getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            throw new IllegalStateException("Can't load png " + name, e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // BitmapFactory.decodeStream returns null for data it cannot decode instead of throwing,
        // so that case is caught here.
        if (bitmap == null) {
            throw new IllegalStateException("Can't decode png " + name);
        }
        // A 256x128 PNG gives the rect (0, 0, 256, 128), which the matrix maps onto the bitmap.
        initRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public String getName() {
        return name;
    }

    @Override
    public RectF getInitRect() {
        return initRect;
    }

    @Override
    protected void drawItem(Canvas canvas) {
        // After recycleDrawable the bitmap is null, so drawing is skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, initRect, paint);
        }
    }

    /**
     * Frees the decoded bitmap; the item draws nothing afterwards.
     */
    public void recycleDrawable() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public PhotoControllerItem duplicate() {
        // The asset is decoded again rather than sharing the bitmap, so recycling one copy leaves
        // the other drawable.
        PhotoPngItem item = new PhotoPngItem(name, context, view);
        item.color = color;
        item.matrix.set(matrix);
        return item;
    }
}
