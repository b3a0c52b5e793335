/*
 * Draws one png, svg or text sticker onto a canvas sized like the given bitmap. The transform is
 * built from the sticker's initial rectangle and its stored corner points. Each call creates a
 * matching controller item and draws it; a png item also releases its drawable afterwards. The
 * context is transient and can be replaced with setContext.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import pic.photoeditor.collagemaker.Utils.photo_utils.UtilsRect;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoControllerItem;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoPngItem;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoSvgItem;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoTextControllerItem;

public class PhotoStickerItemDrawer {
    private transient Context context;

    public PhotoStickerItemDrawer(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void draw(Canvas canvas, Bitmap bitmap, PhotoStickersAction.StickerItem item) {
        // Applied to a point, the steps run opposite to the order of the calls: subtract
        // initRect's origin, divide by its size, map through the item's points, then scale to
        // pixels. With initRect 100,100,300,200, the point 300,200 becomes 200,100 and then 1,1.
        Matrix matrix = UtilsRect.getMatrixPolyToPoly(UtilsRect.createStartRect10(), item.getPoints());
        matrix.postScale(bitmap.getWidth(), bitmap.getHeight());
        RectF initRect = item.getInitRect();
        matrix.preScale(1f / initRect.width(), 1f / initRect.height());
        matrix.preTranslate(-initRect.left, -initRect.top);
        // save and restore keep the sticker matrix from affecting later drawing on the canvas.
        canvas.save();
        canvas.concat(matrix);
        PhotoControllerItem controllerItem = null;

        if (item.getType() == PhotoStickersAction.StickerItem.Type.png) {
            controllerItem = new PhotoPngItem(item.getName(), context,null);
        }
        if (item.getType() == PhotoStickersAction.StickerItem.Type.svg) {
            controllerItem = new PhotoSvgItem(item.getName(), context,null);
            controllerItem.setColor(item.getColor());
        }
        if (item.getType() == PhotoStickersAction.StickerItem.Type.text) {
            controllerItem = new PhotoTextControllerItem(item.getTextModel(), context,null);
        }
        controllerItem.draw(canvas);
        // Png drawables are recycled right after drawing, since each call creates its own item.
        if (controllerItem instanceof PhotoPngItem) ((PhotoPngItem) controllerItem).recycleDrawable();

        canvas.restore();
    }
}
