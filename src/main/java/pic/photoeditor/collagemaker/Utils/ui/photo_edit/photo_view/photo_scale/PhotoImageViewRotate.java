package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoGreedDrawer;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.photo_text.PhotoTextEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.photo_text.PhotoTextModel;

/**
 * Sticker board: shows the bitmap fitted to the view and the stickers over it. Items live in
 * bitmap coordinates and are drawn after the image matrix, so Apply can draw the same items
 * straight onto the bitmap. A touch selects the topmost item under the finger and its controller
 * takes the gesture; a tap on the selected text item opens the text editor for it.
 */
public class PhotoImageViewRotate extends ImageView {

    private final List<PhotoController> controllers = new ArrayList<>();
    private PhotoController selectedController;
    private PhotoScaleViewFragment enableListener;
    private PhotoTextControllerItem editedTextItem;
    private boolean gridVisible = false;
    private PhotoGreedDrawer greedDrawer;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path borderPath = new Path();
    private boolean isTapOnSelected;
    private float downX, downY;
    private int touchSlop;

    public PhotoImageViewRotate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoImageViewRotate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The items are placed through getImageMatrix, which only a matrix-based scale type keeps
        // in step with what is drawn.
        setScaleType(ScaleType.FIT_CENTER);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        greedDrawer = new PhotoGreedDrawer(getContext());
        // From "no grid" to the first entry, three sections.
        greedDrawer.switchSectionsCount();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Utils.dpToPx(1.5f, getContext()));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setShadowLayer(Utils.dpToPx(1, getContext()), 0, 0, Color.BLACK);
    }

    public void setEnableListener(PhotoScaleViewFragment enableListener) {
        this.enableListener = enableListener;
        notifySelection();
    }

    public List<PhotoController> getControllers() {
        return controllers;
    }

    /**
     * Loads the sticker off the main thread, then adds it centred and selected. Names ending in
     * "png" are PNG stickers, the rest SVG; color -1 keeps the sticker's own colours. A sticker
     * that fails to load is not added; the listener, when given, is told either way.
     */
    public void addControllerAsynch(final String name, final int color, final PhotoIBitmapLoadListener listener) {
        new AsyncTask<Void, Void, PhotoControllerItem>() {
            @Override
            protected PhotoControllerItem doInBackground(Void... params) {
                try {
                    PhotoControllerItem item;
                    if (name.endsWith("png")) {
                        item = new PhotoPngItem(name, getContext(), PhotoImageViewRotate.this);
                    } else {
                        item = new PhotoSvgItem(name, getContext(), PhotoImageViewRotate.this);
                    }
                    item.color = color;
                    return item;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(PhotoControllerItem item) {
                if (item != null) {
                    PhotoController controller = new PhotoController(getContext());
                    controller.setView(PhotoImageViewRotate.this);
                    controller.setItem(item);
                    addController(controller);
                    moveControllerToCenter(controller);
                    invalidate();
                }
                if (listener != null) {
                    listener.onBitmapLoadedComplete();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds on top of the others and selects it.
     */
    public void addController(PhotoController controller) {
        controllers.add(controller);
        selectController(controller);
        invalidate();
    }

    /**
     * Fits the item into a square of 0.4 of the bitmap's shorter side, centred on the bitmap.
     */
    public void moveControllerToCenter(PhotoController controller) {
        float width = getBitmapWidth();
        float height = getBitmapHeight();
        RectF itemRect = controller.getItem().getInitRect();
        if (width <= 0 || height <= 0 || itemRect.width() <= 0 || itemRect.height() <= 0) {
            return;
        }
        float side = Math.min(width, height) * 0.4f;
        RectF target = new RectF(width / 2 - side / 2, height / 2 - side / 2, width / 2 + side / 2, height / 2 + side / 2);
        controller.getItem().getMatrix().setRectToRect(itemRect, target, Matrix.ScaleToFit.CENTER);
        invalidate();
    }

    /**
     * Gives the model to the text item the editor was opened for, or the selected text item. With
     * neither, the text is added as a new sticker.
     */
    public void editTextSticker(PhotoTextModel model) {
        PhotoTextControllerItem target = null;
        if (editedTextItem != null && findController(editedTextItem) != null) {
            target = editedTextItem;
        } else if (selectedController != null && selectedController.getItem() instanceof PhotoTextControllerItem) {
            target = (PhotoTextControllerItem) selectedController.getItem();
        }
        editedTextItem = null;
        if (target != null) {
            target.setTextModel(model);
        } else {
            PhotoController controller = new PhotoController(getContext());
            controller.setView(this);
            controller.setItem(new PhotoTextControllerItem(model, getContext(), this));
            addController(controller);
            moveControllerToCenter(controller);
        }
        invalidate();
    }

    /**
     * Copies the selected item, shifted 20dp right and down on screen, and selects the copy.
     */
    public void duplicateSelectedSvg() {
        if (selectedController == null) {
            return;
        }
        PhotoController controller = new PhotoController(getContext());
        controller.setView(this);
        try {
            controller.setItem(selectedController.getItem().duplicate());
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float shift = inverse.mapRadius(Utils.dpToPx(20, getContext()));
        controller.getItem().translate(shift, shift);
        addController(controller);
    }

    /**
     * Turns the selected item back upright about its centre, keeping its size and place.
     */
    public void alignSelectedSvg() {
        if (selectedController == null) {
            return;
        }
        float[] axis = new float[]{1, 0};
        selectedController.getItem().getMatrix().mapVectors(axis);
        float degrees = (float) Math.toDegrees(Math.atan2(axis[1], axis[0]));
        selectedController.getItem().rotateCenter(-degrees);
        invalidate();
    }

    public void removeSelectedSvg() {
        if (selectedController == null) {
            return;
        }
        controllers.remove(selectedController);
        if (selectedController.getItem() instanceof PhotoPngItem) {
            ((PhotoPngItem) selectedController.getItem()).recycleDrawable();
        }
        selectController(null);
        invalidate();
    }

    public void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
        invalidate();
    }

    public boolean getGridVisible() {
        return gridVisible;
    }

    /**
     * Redraws on return to the editor; the tool icons follow the selection again.
     */
    public void onResume() {
        notifySelection();
        invalidate();
    }

    private void selectController(PhotoController controller) {
        selectedController = controller;
        // The selected item comes to the top.
        if (controller != null && controllers.remove(controller)) {
            controllers.add(controller);
        }
        notifySelection();
    }

    private void notifySelection() {
        if (enableListener != null) {
            enableListener.onImageBorderSelected(selectedController != null);
        }
    }

    private PhotoController findController(PhotoControllerItem item) {
        for (PhotoController controller : controllers) {
            if (controller.getItem() == item) {
                return controller;
            }
        }
        return null;
    }

    private float getBitmapWidth() {
        Drawable drawable = getDrawable();
        return drawable != null ? drawable.getIntrinsicWidth() : getWidth();
    }

    private float getBitmapHeight() {
        Drawable drawable = getDrawable();
        return drawable != null ? drawable.getIntrinsicHeight() : getHeight();
    }

    // Maps a view point to bitmap coordinates.
    private float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = new float[]{x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(point);
        return point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[] point = toBitmap(event.getX(), event.getY());
            PhotoController hit = null;
            for (int i = controllers.size() - 1; i >= 0; i--) {
                if (controllers.get(i).getItem().contains(point[0], point[1])) {
                    hit = controllers.get(i);
                    break;
                }
            }
            isTapOnSelected = hit != null && hit == selectedController;
            downX = event.getX();
            downY = event.getY();
            selectController(hit);
            invalidate();
        }
        if (selectedController != null) {
            selectedController.onTouchEvent(event);
        }
        if (isTapOnSelected) {
            if (event.getPointerCount() > 1 || Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                isTapOnSelected = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && selectedController != null && selectedController.getItem() instanceof PhotoTextControllerItem) {
                isTapOnSelected = false;
                editedTextItem = (PhotoTextControllerItem) selectedController.getItem();
                PhotoTextEditActivity.show(getContext(), editedTextItem);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            Matrix imageMatrix = new Matrix(getImageMatrix());
            imageMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
            canvas.save();
            canvas.concat(imageMatrix);
            for (PhotoController controller : controllers) {
                controller.getItem().draw(canvas);
            }
            canvas.restore();
            if (gridVisible && getDrawable() != null) {
                RectF bitmapRect = new RectF(0, 0, getBitmapWidth(), getBitmapHeight());
                imageMatrix.mapRect(bitmapRect);
                greedDrawer.drawGridWithShadow(canvas, bitmapRect);
            }
            // The selection frame is drawn in view pixels, so its width does not follow the
            // bitmap scale.
            if (selectedController != null) {
                float[] points = selectedController.getItem().getPoints();
                imageMatrix.mapPoints(points);
                borderPath.reset();
                borderPath.moveTo(points[0], points[1]);
                borderPath.lineTo(points[2], points[3]);
                borderPath.lineTo(points[4], points[5]);
                borderPath.lineTo(points[6], points[7]);
                borderPath.close();
                canvas.drawPath(borderPath, borderPaint);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
