/*
 * Renders a square collage bitmap from a list of cells, each with an image URI, a cell rectangle
 * and an image placement rectangle. createCollage first calls setMainUri to save the caller's
 * bitmap and point unchanged main cells at the saved copy. It then draws the cells in list order,
 * reusing the in-memory bitmap where a cell's URI matches and loading the rest through
 * ImageLoader. The padding, corners and bgColor settings apply to every cell, and removeFiles
 * passes cleanup on to each cell.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.ImageLoader;
import lib.ImageLoadingListener;
import lib.ImageOptions;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_errors.PhotoHandledException;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_collage.PhotoViewRect;

public class PhotoCollageActionData {
    private List<pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_collage.PhotoCollageViewData> views;
    private double corners = 0;
    private double padding;
    private int bgColor;
    /**
     * Built only in the constructor and marked transient, so serializers that honour the modifier
     * skip it. Loads made with it use disk caching but no memory caching.
     */
    private transient ImageOptions options;

    public PhotoCollageActionData() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.cacheInMemory = false;
        builder.cacheOnDisk = true;
        builder.tag = "initialLoadCollage";
        options = builder.build();
        padding = .5;
        views = new ArrayList<>();
    }

    public Bitmap createCollage(Bitmap bitmap, Context activity) throws IOException {
        String bitmapUri = setMainUri(bitmap, activity);
        // An empty URI from the save step aborts the whole collage with an IOException before the
        // output bitmap is allocated.
        if (TextUtils.isEmpty(bitmapUri)) {
            throw new IOException("No space left on device");
        }
        // The output is a square whose side is the larger source dimension, and the gap and corner
        // radius scale with it. For example, size 900 and padding 0.5 give a gap of 0.5*900*30/450
        // = 30, and corners 1 gives a radius of 75.
        int size = Math.max(bitmap.getWidth(), bitmap.getHeight());
        float gapValue = (float) (padding * size * 30 / 450.0);
        float corner = (float) (corners * size / 12.0);
        Bitmap finalBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        if (finalBitmap == null) throw new OutOfMemoryError();

        Canvas canvas = new Canvas(finalBitmap);

        // Shrinks the whole drawing about its centre by half a gap, so the outer cells keep a
        // margin. For size 900 and gap 30 the scale is 885/900, about 0.983.
        float scale = ((size - gapValue / 2)) * 1f / size;
        canvas.scale(scale, scale, size * .5f, size * .5f);

        Paint paint = new Paint();
        paint.setColor(bgColor);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        canvas.drawColor(bgColor);

        for (PhotoCollageViewData v : views) {
            String uri = v.getUri();
            Bitmap image ;
            // The comparison ignores case, and a match reuses the caller's bitmap instead of
            // reading the saved copy back.
            if (!bitmapUri.equalsIgnoreCase(uri)) {
                image= ImageLoader.getInstance().load(uri, (ImageLoadingListener) null, options);
            }
            else
                image =bitmap;

            // A missing or recycled image skips only this cell, which leaves its area in the
            // background colour.
            if (image == null || image.isRecycled()) {
                if (PhotoHandledException.isLogImageNotOpenException()) {
                    String message = "Collage image not found url=" + uri;
                    PhotoHandledException.logHandledThrow(message, new FileNotFoundException(message));
                }
                continue;
            }
            PhotoViewRect r = v.getViewRect();
            RectF rect = new RectF(r.getRect());
            // Cell bounds are treated as fractions of the square side and then inset by half a gap
            // on each edge. For example, left 0.5 at size 900 becomes 450 + 15 = 465, so
            // neighbouring cells end up a full gap apart.
            rect.left *= size;
            rect.bottom *= size;
            rect.top *= size;
            rect.right *= size;
            rect.left += gapValue / 2;
            rect.top += gapValue / 2;
            rect.bottom -= gapValue / 2;
            rect.right -= gapValue / 2;
            RectF drawRect = v.getDrawRect01();

            // The rectangle is copied so that the stored one keeps its fractional values. After
            // scaling it is in pixels relative to the cell's top-left corner, which matches the
            // translate below.
            drawRect = new RectF(drawRect);
            drawRect.left *= rect.width();
            drawRect.right *= rect.width();
            drawRect.top *= rect.height();
            drawRect.bottom *= rect.height();

            // paints the background over the cell outside its rounded corners
            Path clip = new Path();
            clip.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            clip.addRoundRect(new RectF(rect), corner, corner, Path.Direction.CCW);
            canvas.save();
            canvas.clipRect(rect);
            canvas.translate(rect.left, rect.top);
            canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), drawRect, paint);
            canvas.translate(-rect.left, -rect.top);
            // The path is drawn after the image and with the translation undone, so the inverse
            // path, clipped to the cell, covers the image's corners in bgColor.
            canvas.drawPath(clip, paint);
            canvas.restore();
            // Bitmaps loaded for this cell are freed here, and the caller's bitmap is left alone.
            if (image != bitmap) image.recycle();
        }
        return finalBitmap;
    }

    public void removeFiles() {
        if (views != null) {
            for (pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_collage.PhotoCollageViewData v : views) {
                v.removeFiles();
            }
        }
    }

    private String setMainUri(Bitmap bitmap, Context activity) throws IOException {
        // Only main cells that are not marked changed take the saved URI, and that shared URI is
        // what createCollage matches against.
        String bitmapUri = Utils.saveBitmapForUndo(bitmap, activity);
        for (pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_collage.PhotoCollageViewData v : views) {
            if (v.getViewRect().isMain()) {
                if (!v.isChanged())
                    v.setUri(bitmapUri);
            }
        }
        return bitmapUri;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public double getCorners() {
        return corners;
    }

    public void setCorners(double corners) {
        this.corners = corners;
    }

    public double getPadding() {
        return padding;
    }

    public void setPadding(double padding) {
        this.padding = padding;
    }

    public List<pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_collage.PhotoCollageViewData> getViews() {
        return views;
    }

    public void setViews(List<pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_collage.PhotoCollageViewData> views) {
        this.views = views;
    }
}
