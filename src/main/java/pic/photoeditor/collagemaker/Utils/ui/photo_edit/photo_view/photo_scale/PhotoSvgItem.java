package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

import library.SvgDocument;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

/**
 * SVG sticker from the assets. The rendered picture is shared through PhotoSvgHash, keyed by the
 * asset path; the item keeps its own reference because the cache is cleared often. A colour other
 * than -1 tints every drawn pixel, fully opaque, keeping the picture's alpha.
 */
public class PhotoSvgItem extends PhotoControllerItem {

    private final String name;
    private final PictureDrawable drawable;
    private final RectF initRect = new RectF();
    private final Paint tintPaint = new Paint();

    public PhotoSvgItem(String name, Context context, PhotoImageViewRotate view) {
        super(context, view);
        this.name = name;
        PictureDrawable cached = PhotoSvgHash.getInstance().getMap().get(name);
        if (cached == null) {
            cached = load(context, name);
            PhotoSvgHash.getInstance().getMap().put(name, cached);
        }
        drawable = cached;
        tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Picture picture = drawable.getPicture();
        initRect.set(0, 0, picture.getWidth(), picture.getHeight());
    }

    private static PictureDrawable load(Context context, String name) {
        try {
            return new PictureDrawable(SvgDocument.fromAsset(context.getAssets(), name).renderToPicture());
        } catch (Exception e) {
            throw new IllegalStateException("Can't load svg " + name, e);
        }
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
        if (color == -1) {
            canvas.drawPicture(drawable.getPicture(), initRect);
            return;
        }
        // The picture goes into its own layer, and the tint then replaces its colours where it
        // has drawn.
        canvas.saveLayer(initRect, null);
        canvas.drawPicture(drawable.getPicture(), initRect);
        tintPaint.setColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawRect(initRect, tintPaint);
        canvas.restore();
    }

    @Override
    public PhotoControllerItem duplicate() {
        PhotoSvgItem item = new PhotoSvgItem(name, context, view);
        item.color = color;
        item.matrix.set(matrix);
        return item;
    }
}
