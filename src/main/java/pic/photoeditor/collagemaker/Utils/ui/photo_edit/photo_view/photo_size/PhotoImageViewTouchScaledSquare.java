/*
 * Shows the edited photo in a square view whose image matrix follows touch gestures, draws an
 * optional frame overlay on top, and exports the result as a PhotoInstaSizeAction. Touch events go
 * to a PhotoMatrixControllerSingleAction, whose rotate, scale and scroll callbacks push its matrix
 * back to the view. onLayout fits the photo on the first layout and carries the matrix over to
 * each later size. Frames load on a private HandlerThread and are applied on the UI thread only if
 * no newer load has started since.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import lib.BitmapProvider;
import lib.ImageLoader;
import lib.ImageOptions;
import lib.ImageScaleType;
import lib.ImageSize;
import lib.SvgLoader;

import pic.caverock.androidsvg.SVGParseException;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoBaseAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoInstaSizeAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_instaSize.PhotoBackgroundDrawableData;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_instaSize.PhotoBlurDrawableData;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_instaSize.PhotoColorDrawableData;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_instaSize.PhotoTextureDrawableData;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_controller.PhotoMatrixControllerSingleAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model.PhotoFrameItem;

public class PhotoImageViewTouchScaledSquare extends ImageView {
    private final PhotoMatrixControllerSingleAction matrixController;
    private PhotoFrameItem currentFrameItem;
    /**
     * Background color remembered for getAction. Until setBackgroundColor is called it is -1,
     * which is opaque white as an ARGB int.
     */
    private int color = -1;
    private Drawable frameDrawable;
    /**
     * Latest queued frame load; the UI-thread step compares against it to drop stale results.
     */
    private Runnable frameLoadRunnable;
    private final HandlerThread frameLoadHandlerThread;
    private Handler frameLoadHandler;
    /**
     * View rect from the previous layout. It is null until the first layout, which is when the
     * initial fit runs.
     */
    private RectF oldRect = null;

    public PhotoImageViewTouchScaledSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // Each gesture callback lets the controller update its matrix first, then copies that
        // matrix into the view and redraws, so what is drawn follows the controller after every
        // gesture step.
        matrixController = new PhotoMatrixControllerSingleAction(context) {
            @Override
            public void onRotation(double angle, Point rotationCenter, Point origin) {
                super.onRotation(angle, rotationCenter, origin);
                PhotoImageViewTouchScaledSquare.this.setImageMatrix(PhotoImageViewTouchScaledSquare.this.matrixController.matrix);
                PhotoImageViewTouchScaledSquare.this.invalidate();
            }

            @Override
            public void onScale(float scale, float distance) {
                super.onScale(scale, distance);
                PhotoImageViewTouchScaledSquare.this.setImageMatrix(PhotoImageViewTouchScaledSquare.this.matrixController.matrix);
                PhotoImageViewTouchScaledSquare.this.invalidate();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean toReturn = super.onScroll(e1, e2, distanceX, distanceY);
                PhotoImageViewTouchScaledSquare.this.setImageMatrix(PhotoImageViewTouchScaledSquare.this.matrixController.matrix);
                PhotoImageViewTouchScaledSquare.this.invalidate();
                return toReturn;
            }
        };
        frameLoadHandlerThread = new HandlerThread("farame_loader");
        frameLoadHandlerThread.start();
        frameLoadHandler = new Handler(frameLoadHandlerThread.getLooper());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From API 11 the whole view, frame overlay included, draws in a software layer.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public PhotoBaseAction getAction() {
        PhotoInstaSizeAction action = new PhotoInstaSizeAction();
        action.setContext(getContext());
        // The view rect uses the current laid-out size, so calling this before layout records an
        // empty rect.
        action.setViewRect(new RectF(0, 0, getWidth(), getHeight()));
        new StringBuilder().append(getWidth());
        new StringBuilder().append(getHeight());
        action.setViewImageMatrix(getImageMatrix());
        // getBitmap may block while it reloads the photo, and the bitmap bounds are recorded only
        // when it returns a bitmap.
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            action.setViewInitialRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            new StringBuilder("New : ").append(bitmap.getWidth());
            new StringBuilder("New : ").append(bitmap.getHeight());
        }

        action.setFrameItem(currentFrameItem);
        PhotoBackgroundDrawableData photoBackgroundDrawableData = new PhotoBackgroundDrawableData();
        action.setBackgroundDrawableData(photoBackgroundDrawableData);
        // The background type decides what is recorded. A texture gives its repeat count and large
        // uri, a PhotoSizedBitmapDrawable gives its uri and its power as the blur percent, and
        // anything else, a plain ColorDrawable included, falls back to the stored color field.
        if (getBackground() instanceof PhotoTextureDrawable) {
            PhotoTextureDrawableData textureDrawableData = new PhotoTextureDrawableData();
            photoBackgroundDrawableData.setTextureDrawableData(textureDrawableData);
            PhotoTextureDrawable photoTextureDrawable = (PhotoTextureDrawable) getBackground();
            textureDrawableData.setRepeat(photoTextureDrawable.getBackgroundItem().getRepeatCount());
            textureDrawableData.setUri(photoTextureDrawable.getBackgroundItem().getUriLarge());
        } else if (getBackground() instanceof PhotoSizedBitmapDrawable) {
            PhotoBlurDrawableData blurDrawableData = new PhotoBlurDrawableData();
            photoBackgroundDrawableData.setBlurDrawableData(blurDrawableData);
            PhotoSizedBitmapDrawable photoSizedBitmapDrawable = (PhotoSizedBitmapDrawable) getBackground();
            blurDrawableData.setUri(photoSizedBitmapDrawable.getUri());
            blurDrawableData.setBlurPercent(photoSizedBitmapDrawable.getPower());
        } else {
            PhotoColorDrawableData colorDrawableData = new PhotoColorDrawableData();
            photoBackgroundDrawableData.setColorDrawableData(colorDrawableData);
            colorDrawableData.setColor(color);
            new StringBuilder().append(colorDrawableData);
        }
        new StringBuilder().append(action.getOriginalUri());
        return action;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The current frame bitmap is recycled before the loader thread stops; quit then drops any
        // load that has not started yet.
        recycleFrame();
        if (frameLoadHandlerThread != null) {
            frameLoadHandlerThread.quit();
            if (Build.VERSION.SDK_INT >= 18) {
                try {
                    frameLoadHandlerThread.quitSafely();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setFrame(PhotoFrameItem frameItem) {
        // frameItem must not be null. The old frame bitmap is recycled and cleared right away, so
        // no frame is drawn until the new one arrives.
        currentFrameItem = frameItem;
        recycleFrame();
        frameDrawable = null;
        String uri = frameItem.getUriMiddle();
        // The middle-size image is preferred, and an empty or null middle uri falls back to the
        // large one.
        if (TextUtils.isEmpty(uri)) {
            uri = frameItem.getUriLarge();
        }
        if (frameLoadHandler != null) {
            if (frameLoadRunnable != null) {
                // Cancels a load that has not begun yet. A load that is already running finishes,
                // but its result fails the identity check below and is discarded.
                frameLoadHandler.removeCallbacks(frameLoadRunnable);
            }
            final String finalUri = uri;
            frameLoadRunnable = new Runnable() {
                @Override
                public void run() {
                    Drawable loaded = null;
                    if (finalUri.endsWith("svg")) {
                        try {
                            SvgLoader svgLoader = SvgLoader.load(getContext().getAssets(), finalUri.replace("assets://", ""));
                            // The drawable is built here on the loader thread and handed to the
                            // UI thread below. If parsing or IO fails, it stays null and no frame
                            // is drawn.
                            loaded = new PhotoSvgDrawable(svgLoader.getWidth(), svgLoader.getHeight(), svgLoader.getPicture());
                        } catch (SVGParseException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(finalUri, (ImageSize) null, (ImageOptions) null);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            loaded = new BitmapDrawable(getResources(), bitmap);
                        }
                    }
                    // The result is applied on the UI thread, only if this is still the latest load.
                    final Drawable result = loaded;
                    final Runnable self = this;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (frameLoadRunnable == self) {
                                frameDrawable = result;
                                invalidate();
                            } else if (result instanceof BitmapDrawable) {
                                // A stale bitmap result is recycled; a stale SVG drawable is just
                                // dropped.
                                Utils.resycle(((BitmapDrawable) result).getBitmap());
                            }
                        }
                    });
                }
            };
            frameLoadHandler.post(frameLoadRunnable);
        }
    }

    private void recycleFrame() {
        // Only bitmap frames are recycled here; other frame drawables are simply dropped.
        if (frameDrawable instanceof BitmapDrawable) {
            Utils.resycle(((BitmapDrawable) frameDrawable).getBitmap());
        }
    }

    /**
     * Sources are tried in this order: a BitmapProvider drawable overrides a plain BitmapDrawable,
     * then the activity's bitmap if it is not recycled, then a synchronous reload.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        if (getDrawable() instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        }
        if (getDrawable() instanceof BitmapProvider) {
            bitmap = ((BitmapProvider) getDrawable()).getBitmap();
        }
        if (bitmap == null && getContext() instanceof PhotoEditActivity) {
            Bitmap bitmap2 = ((PhotoEditActivity) getContext()).getBitmap();
            if (bitmap2 != null && !bitmap2.isRecycled()) {
                bitmap = bitmap2;
            }
        }
        // This branch needs the context to be a PhotoEditActivity. The reload blocks the calling
        // thread, fits the image within the device's max image size on both sides using EXACTLY
        // scaling, and caches the result in memory and on disk.
        if (bitmap == null || bitmap.isRecycled()) {
            // Reload the image from the activity's undo url synchronously
            String uri = ((PhotoEditActivity) getContext()).getUndoBitmapUrl();
            int mImageSize = Utils.getImageMaxSize(getContext());
            ImageLoader imageLoader = ImageLoader.getInstance();
            ImageSize imageSize = new ImageSize(mImageSize, mImageSize);
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.cacheOnDisk = true;
            builder.cacheInMemory = true;
            builder.extraTag = "initialLoad";
            builder.resetViewBeforeLoading = true;
            builder.imageScaleType = ImageScaleType.EXACTLY;
            bitmap = imageLoader.loadImageSync(uri, imageSize, builder.build());
        }
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (matrixController != null) {
            matrixController.onTouchEvent(event);
        }
        // Always returns true, even when the controller is null, so the view keeps receiving the
        // rest of each gesture.
        return true;
    }

    /**
     * Fits the bitmap inside the view, centered with its aspect kept, and makes that matrix and
     * the bitmap rect the controller's new baseline. It returns false and changes nothing when
     * there is no BitmapDrawable or bitmap, or when the bitmap or the view still has zero size, as
     * before layout. Example: a 2000x1000 bitmap in a 1000x1000 view scales by 0.5 to 1000x500 and
     * shifts down 250.
     */
    public boolean restoreScale() {
        if (getDrawable() == null || !(getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) getDrawable()).getBitmap();
        if (b == null) {
            return false;
        }
        int bWidth = b.getWidth();
        int bHeight = b.getHeight();
        if (bWidth == 0 || bHeight == 0) return false;
        int iHeight = getHeight();
        int iWidth = getWidth();
        if (iWidth == 0 || iHeight == 0) return false;
        RectF imageRect = new RectF(0, 0, iWidth, iHeight);
        RectF bitmapRect = new RectF(0, 0, bWidth, bHeight);

        Matrix matrix = new Matrix();
        matrix.setRectToRect(bitmapRect, imageRect, Matrix.ScaleToFit.CENTER);
        matrixController.setMatrix(matrix);
        matrixController.setInitialRect(bitmapRect);
        setImageMatrix(matrix);
        invalidate();
        return true;
    }

    public boolean restoreScaleInit() {
        if (!restoreScale()) return false;

        Bitmap b = ((BitmapDrawable) getDrawable()).getBitmap();
        // Example: a 1000x1100 bitmap gives a ratio of about 0.91. After the fit to about 909x1000
        // it is scaled by 0.8 around the view center to about 727x800. A 1600x900 bitmap, ratio
        // about 1.78, keeps the plain fit.
        double ratio = b.getWidth() * 1.0 / b.getHeight();
        // Nearly square images are shrunk a little
        if (ratio < 0.85 || ratio > 1.15) return true;
        matrixController.matrix.postScale(0.8f, 0.8f, 1f * getWidth() / 2, 1f * getHeight() / 2);
        setImageMatrix(matrixController.matrix);
        invalidate();
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Remembered so getAction can record it as the background color.
        this.color = color;
        super.setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Anything thrown while drawing is caught and printed, so a failure, such as one from a
        // recycled bitmap, only skips the rest of this draw.
        try {
            super.onDraw(canvas);
            if (frameDrawable != null) {
                // The frame overlay is stretched over the full canvas, on top of the photo that
                // super drew.
                frameDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                frameDrawable.draw(canvas);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size relative to this view, so the left and top offsets within the parent do not affect
        // it.
        RectF currentRect = new RectF(0, 0, right - left, bottom - top);
        if (oldRect == null) {
            restoreScaleInit();
            oldRect = currentRect;
            return;
        }
        // Each later layout maps the old rect onto the new one, centered with aspect kept, and
        // appends that to the user's matrix, so the photo keeps its place relative to the view.
        // Example: shrinking from 1000x1000 to 500x500 scales the whole image by 0.5, and an
        // unchanged size gives the identity, so there is no drift.
        Matrix changeMatrix = new Matrix();
        changeMatrix.setRectToRect(oldRect, currentRect, Matrix.ScaleToFit.CENTER);
        if (matrixController != null) {
            matrixController.matrix.postConcat(changeMatrix);
            setImageMatrix(matrixController.matrix);
            invalidate();
        }
        oldRect = currentRect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces a square on the smaller offered side, using the given sizes whatever the spec
        // mode. Example: 1080 wide by 1500 high gives 1080x1080, and 1200 by 900 gives 900x900.
        // The 1.0f factor and the +0.5 rounding leave whole pixel values unchanged.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int ratioHeight = (int) (1.0f * height + 0.5);
        if (width > ratioHeight) {
            width = ratioHeight;
        } else {
            height = (int) (1.0f * width + 0.5);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
