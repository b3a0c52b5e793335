package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoControllerItem;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoPngItem;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoSvgItem;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoTextControllerItem;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.photo_text.PhotoTextModel;

/**
 * Draws stickers onto the bitmap, in list order, so later items end up on top. Each item keeps
 * its place as four corners in unit coordinates of the bitmap, so it lands in the same place
 * whatever the bitmap size.
 */
public class PhotoStickersAction extends PhotoBaseAction {

    private List<StickerItem> items = new ArrayList<>();

    public PhotoStickersAction() {
    }

    /**
     * Records a board item placed on a bitmap of the given size.
     */
    public void addItem(PhotoControllerItem controllerItem, int width, int height) {
        StickerItem item = new StickerItem();
        float[] corners = controllerItem.getPoints();
        item.points = new PointF[4];
        for (int i = 0; i < 4; i++) {
            item.points[i] = new PointF(corners[2 * i] / width, corners[2 * i + 1] / height);
        }
        item.initRect = new RectF(controllerItem.getInitRect());
        item.color = controllerItem.getColor();
        if (controllerItem instanceof PhotoPngItem) {
            item.type = StickerItem.Type.png;
            item.name = ((PhotoPngItem) controllerItem).getName();
        } else if (controllerItem instanceof PhotoSvgItem) {
            item.type = StickerItem.Type.svg;
            item.name = ((PhotoSvgItem) controllerItem).getName();
        } else if (controllerItem instanceof PhotoTextControllerItem) {
            item.type = StickerItem.Type.text;
            item.textModel = ((PhotoTextControllerItem) controllerItem).getTextModel();
        }
        items.add(item);
    }

    @Override
    protected Bitmap applyWithOOM(Bitmap bitmap) throws OutOfMemoryError {
        Canvas canvas = new Canvas(bitmap);
        // The restored action holds no context, so the application's is used for the assets.
        PhotoStickerItemDrawer drawer = new PhotoStickerItemDrawer(PhotoBaseApplication.getInstance());
        for (StickerItem item : items) {
            drawer.draw(canvas, bitmap, item);
        }
        return bitmap;
    }

    public static class StickerItem {
        /**
         * Kinds of sticker; the names are the values stored in the history.
         */
        public enum Type {
            png, svg, text
        }

        private PointF[] points;
        private RectF initRect;
        private Type type;
        private String name;
        private int color;
        private PhotoTextModel textModel;

        /**
         * Corners in unit coordinates: top-left, top-right, bottom-right, bottom-left.
         */
        public PointF[] getPoints() {
            return points;
        }

        /**
         * The item's own rect, which the corners are the image of.
         */
        public RectF getInitRect() {
            return initRect;
        }

        public Type getType() {
            return type;
        }

        /**
         * Asset path of a png or svg sticker.
         */
        public String getName() {
            return name;
        }

        public int getColor() {
            return color;
        }

        public PhotoTextModel getTextModel() {
            return textModel;
        }
    }
}
