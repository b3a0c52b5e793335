/*
 * Renders a photo as it was framed in an editing view onto a new bitmap. A background from
 * backgroundDrawableData fills the output, the photo is drawn through the view's image matrix, and
 * an optional frame from frameItem is stretched over the top. The view matrix is kept twice, as a
 * transient Matrix and as nine floats in matrixValues, so getMatrix can rebuild it after
 * deserialization. getMatrix always returns a copy, which callers can scale freely. applyWithOOM
 * dereferences viewRect, viewInitialRect, the background data and the context, so their setters
 * must run before it.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import lib.ImageLoadListener;
import lib.ImageLoadOptions;
import lib.ImageLoader;
import lib.SvgFile;

import pic.photoeditor.collagemaker.Utils.photo_utils.UtilsRect;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_instaSize.PhotoBackgroundDrawableData;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.PhotoSvgDrawable;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model.PhotoFrameItem;

public class PhotoInstaSizeAction extends PhotoBaseAction {
    private transient Context context;
    private RectF viewInitialRect;
    private RectF viewRect;
    private PhotoFrameItem frameItem;
    private PhotoBackgroundDrawableData backgroundDrawableData;
    private transient Matrix viewImageMatrix;
    /**
     * Identity by default; setViewImageMatrix fills it so the matrix survives serialization of
     * this action.
     */
    private float[] matrixValues = {1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};

    public PhotoInstaSizeAction() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public PointF[] applyTransform(PointF[] points01) {
        Matrix matrix = new Matrix();
        getMatrix().invert(matrix);
        // The corners of viewRect go back into image space through the inverted view matrix. They
        // then pass through the poly-to-poly map from viewInitialRect to points01.
        PointF[] from = UtilsRect.applayMatrixToPoints(UtilsRect.applayMatrixToPoints(UtilsRect.rectToPoints(viewRect), matrix), UtilsRect.getMatrixPolyToPoly(UtilsRect.rectToPoints(viewInitialRect), points01));
        return UtilsRect.clonePoints(from);
    }

    public void setBackgroundDrawableData(PhotoBackgroundDrawableData backgroundDrawableData) {
        this.backgroundDrawableData = backgroundDrawableData;
    }

    public void setFrameItem(PhotoFrameItem frameItem) {
        this.frameItem = frameItem;
    }

    public void setViewImageMatrix(Matrix viewImageMatrix) {
        // Copies the argument, so later changes by the caller do not alter this action.
        this.viewImageMatrix = new Matrix(viewImageMatrix);
        viewImageMatrix.getValues(matrixValues);
    }

    public void setViewInitialRect(RectF viewInitialRect) {
        this.viewInitialRect = viewInitialRect;
    }

    public void setViewRect(RectF viewRect) {
        this.viewRect = new RectF(viewRect);
    }

    @Override
    public int getProgressWeight() {
        return 2;
    }

    public PhotoFrameItem getFrameItem(){
        return frameItem;
    }
    @Override
    protected Bitmap applyWithOOM(Bitmap bitmap) throws OutOfMemoryError {
        RectF sourceViewRect = new RectF(viewRect);
        Matrix imageInitViewMatrix = new Matrix();
        this.getMatrix().invert(imageInitViewMatrix);
        // Maps the view rectangle's corners into image coordinates; the first-to-second and
        // second-to-third corner distances below serve as the visible width and height.
        PointF[] r = UtilsRect.applayMatrixToPoints(UtilsRect.rectToPoints(sourceViewRect), imageInitViewMatrix);

        RectF viewBitmapRect = new RectF();
        viewBitmapRect.left = 0;
        viewBitmapRect.top = 0;
        viewBitmapRect.right = (float)UtilsRect.distance(r[0], r[1]);
        viewBitmapRect.bottom = (float)UtilsRect.distance(r[1], r[2]);

        float maxWidth = viewBitmapRect.width() * 1;
        float maxHeight = viewBitmapRect.height() * 1;
        float scaleX = maxWidth / bitmap.getWidth();
        float scaleY = maxHeight / bitmap.getHeight();
        // The smaller ratio decides, and when it exceeds 1 the bitmap is divided by it. For
        // example, a visible area of 2000x1000 and a bitmap of 1000x400 give ratios 2 and 2.5, so
        // scale is 2 and the bitmap becomes 500x200. At 1 or below the original is used.
        float scale = Math.min(scaleX, scaleY);
        Bitmap scaledBitmap = bitmap;
        if (scale > 1) {
            int newWidth1 = (int) Math.round(bitmap.getWidth() * 1 / scale);
            int newHeight1 = (int) Math.round(bitmap.getHeight() * 1 / scale);
            // Keeps both sides at least one pixel, since createScaledBitmap rejects zero sizes.
            newWidth1 = Math.max(newWidth1, 1);
            newHeight1 = Math.max(newHeight1, 1);
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth1, newHeight1, true);
        }
        RectF resultBitmapViewRect = new RectF(viewRect);
        Matrix resultBitmapImageMatrix = getMatrix();
        RectF initialBounds = new RectF(viewInitialRect);
        // Pre-scaling by 1 over the smaller ratio makes the matrix take scaled-bitmap pixels to
        // view units: a 1000-pixel-wide bitmap over an initial width of 500 gives ratio 2 and a
        // 0.5 pre-scale.
        float dScale = scaledBitmap.getWidth() * 1.0f / initialBounds.width();
        float dScale1 = scaledBitmap.getHeight() * 1.0f / initialBounds.height();
        float dScale2 = Math.min(dScale, dScale1);
        resultBitmapImageMatrix.preScale(1f / dScale2, 1f / dScale2);

        Matrix am = new Matrix();
        resultBitmapImageMatrix.invert(am);
        // The inverse sends the view rectangle into scaled-bitmap pixels; its side lengths become
        // the output size, truncated to int at createBitmap.
        PointF[] resultBitmapImageMatrixToBitmap =
                UtilsRect.applayMatrixToPoints(UtilsRect.rectToPoints(resultBitmapViewRect), am);
        RectF resultBitmapRect = new RectF(
                0,
                0, (float)UtilsRect.distance(resultBitmapImageMatrixToBitmap[0], resultBitmapImageMatrixToBitmap[1]),
                (float)UtilsRect.distance(resultBitmapImageMatrixToBitmap[1], resultBitmapImageMatrixToBitmap[2]));


        Bitmap resultBitmap = Bitmap.createBitmap((int) resultBitmapRect.width(), (int) resultBitmapRect.height(), Bitmap.Config.ARGB_8888);
        if (resultBitmap == null || resultBitmap.isRecycled()) {
            throw new OutOfMemoryError("Can't create bitmap copy.");
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Canvas imageAttacherCanvas = new Canvas(resultBitmap);

        Drawable background = getBackground(context, bitmap);
        // The bounds round up with ceil so the background covers the truncated output fully.
        background.setBounds(0, 0, (int) Math.ceil(resultBitmapRect.width()), (int) Math.ceil(resultBitmapRect.height()));
        background.draw(imageAttacherCanvas);

        RectF imageBitmapRect = new RectF(resultBitmapViewRect);
        RectF mViewRectPrevious = new RectF(resultBitmapRect);
        // Factor from view units to output pixels, taking the larger axis: a 500x500 view and a
        // 1000x1000 output give 2. Post-scaling applies it after the view matrix.
        float scalePreviou = Math.max(mViewRectPrevious.width() / imageBitmapRect.width(), mViewRectPrevious.height() / imageBitmapRect.height());
        Matrix imageMatrixPrevious = new Matrix(resultBitmapImageMatrix);
        imageMatrixPrevious.postScale(scalePreviou, scalePreviou);// это умножение матриц
        imageAttacherCanvas.drawBitmap(scaledBitmap, imageMatrixPrevious, paint);

        if (frameItem != null) {
            String uriLarge = frameItem.getUriLarge();
            Drawable frameDrawable = null;
            if (uriLarge.endsWith("svg")) {
                try {
                    SvgFile file = SvgFile.open(context.getAssets(), uriLarge.replace("assets://", ""));
                    frameDrawable = new PhotoSvgDrawable(file.getWidth(), file.getHeight(), file.getPicture());
                } catch (Exception e) {
                }

            } else {
                // Other uris go through ImageLoader into the transient bitmap22 field; a null or
                // recycled bitmap also skips the frame.
                bitmap22 = ImageLoader.getInstance().load(uriLarge, (ImageLoadListener) null, (ImageLoadOptions) null);
                if (bitmap22 != null && !bitmap22.isRecycled()) {
                    frameDrawable = new BitmapDrawable(context.getResources(), bitmap22);
                }
            }
            if (frameDrawable != null) {
                try {
                    // The frame is stretched over the whole output; any drawing error is rethrown
                    // unchecked.
                    frameDrawable.setBounds(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
                    frameDrawable.draw(imageAttacherCanvas);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return resultBitmap;
    }

    private transient Bitmap bitmap22;

    @Override
    public void removeFiles() {
        // Also removes the background data's files when that data is present.
        super.removeFiles();
        if (backgroundDrawableData != null) backgroundDrawableData.removeFiles();
    }

    private Drawable getBackground(Context context, Bitmap srcBitmap) {
        return backgroundDrawableData.getDrawable(context, srcBitmap);
    }

    private Matrix getMatrix() {
        // Rebuilt lazily from matrixValues when the transient field is null, as after
        // deserialization.
        if (viewImageMatrix == null) {
            viewImageMatrix = new Matrix();
            viewImageMatrix.setValues(matrixValues);
        }
        return new Matrix(viewImageMatrix);
    }
}
