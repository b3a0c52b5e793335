/*
 * Keeps an image view's on-screen zoom and pan in step with a GPUImage motion matrix, so the GL
 * preview and the image view show the same framing. setInitialGLScale reads the display matrix
 * scale and the bitmap centre offset from the view, turns them into a GL scale and translation,
 * and pushes them to the matrix controller and the renderer's cube vertices. setCloseGlScale goes
 * the other way: it rescales and shifts the view's display matrix to match what the motion matrix
 * has become, then invalidates the view. Both methods do nothing until setActivity has supplied an
 * activity whose bitmap is live and whose filter fragment has an image view.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

import common.ValuePair;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.ImageViewTouchScaled;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint.PhotoMatrixControllerBaseLight;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.PhotoFilterViewFragment;

public final class PhotoMatrixStateSaver {
    private PhotoMatrixControllerBaseLight matrixController;
    private GPUImage gpuImage;
    private Matrix motionMatrix;

    public final PhotoMatrixControllerBaseLight getMatrixController() {
        return this.matrixController;
    }

    public final void setMatrixController(PhotoMatrixControllerBaseLight matrixController) {
        this.matrixController = matrixController;
    }

    public final GPUImage getGpuImage() {
        return this.gpuImage;
    }

    public final void setGpuImage(GPUImage gpuImage) {
        this.gpuImage = gpuImage;
    }

    public final Matrix getMotionMatrix() {
        return this.motionMatrix;
    }

    public final void setMotionMatrix(Matrix motionMatrix) {
        this.motionMatrix = motionMatrix;
    }

    public final PhotoEditActivity getActivity() {
        return this.activity;
    }

    public final void setActivity(PhotoEditActivity activity) {
        this.activity = activity;
    }

    private PhotoEditActivity activity;

    public PhotoMatrixStateSaver(PhotoMatrixControllerBaseLight matrixController,
                                 GPUImage gpuImage,
                                 Matrix motionMatrix) {
        this.matrixController = matrixController;
        this.gpuImage = gpuImage;
        this.motionMatrix = motionMatrix;
    }

    /**
     * Scales the display matrix about the view centre by new scale over old scale, then shifts it
     * so the bitmap centre lands where the motion matrix places it. Example: old screen scale 2
     * and motion scale 3 give a factor of 1.5. The old centre offset is multiplied by that same
     * 1.5 before it is subtracted, because the postScale about the view centre has already moved
     * it by that factor.
     */
    public final void setCloseGlScale() {
        if (this.activity != null && this.activity.getBitmap() != null && !this.activity.getBitmap().isRecycled() &&
                this.activity.getFilterViewFragment().getImageView() != null) {
            ImageViewTouchScaled imageView2After = this.activity.getFilterViewFragment().getImageView();

            new StringBuilder().append("1 ").append(imageView2After.getMatrix());
            new StringBuilder().append("2 ").append(imageView2After.getImageMatrix());
            new StringBuilder().append("3 ").append(imageView2After.getImageViewMatrix());
            new StringBuilder().append("4 ").append(imageView2After.getDisplayMatrix());
            new StringBuilder().append("motionMatrix ").append(this.motionMatrix);
            float scaleOnScreenOld = this.getScaleOnScreen();
            float scaleOnScreenNew = Utils.getMatrixScaleX(this.motionMatrix);
            float scaleFactor = scaleOnScreenNew / scaleOnScreenOld;
            new StringBuilder().append("scaleResultOld  = ").append(scaleOnScreenOld).append(',').append(scaleOnScreenOld);
            new StringBuilder().append("scaleResultNew  = ").append(scaleOnScreenNew).append(',').append(scaleOnScreenNew);
            new StringBuilder().append("scaleResult  = ").append(scaleFactor).append(',').append(scaleFactor);
            Matrix resultMatrix = imageView2After.getDisplayMatrix();
            new StringBuilder().append("resultMatrix  1 = ").append(resultMatrix).append(' ');
            // getDisplayMatrix is changed in place here, and the view is only redrawn by the
            // invalidate call at the end.
            resultMatrix.postScale(scaleFactor, scaleFactor,
                    this.getViewRect().centerX(), this.getViewRect().centerY());
            new StringBuilder().append("resultMatrix  2 = ").append(resultMatrix).append(' ');
            PointF motionTranslate = Utils.getMatrixTranslate(this.motionMatrix);
            new StringBuilder().append("motionTranslate  = ").append(motionTranslate);
            PointF translateOnScreenOld = this.getTranslateOnScreen();
            PointF translateOnScreenNew = this.translateOnGLToTranslateOnScreen(motionTranslate);
            resultMatrix.postTranslate(
                    translateOnScreenNew.x - translateOnScreenOld.x * scaleOnScreenNew / scaleOnScreenOld,
                    translateOnScreenNew.y - translateOnScreenOld.y * scaleOnScreenNew / scaleOnScreenOld);
            new StringBuilder().append("resultMatrix  3 = ").append(resultMatrix).append(' ');
            imageView2After.invalidate();
        }
    }

    /**
     * Inverse of translateOnScreenToTranslateOnGL: it divides by the proportion, multiplies by the
     * view size and halves. It also flips the sign of y back.
     */
    private PointF translateOnGLToTranslateOnScreen(PointF value) {
        ValuePair<Float, Float> scale = this.getProportionScale();
        float proportionX = ((Number) scale.first).floatValue();
        float deltaX = value.x / proportionX * this.getViewRect().width();
        float proportionY = ((Number) scale.second).floatValue();
        float deltaY = -value.y / proportionY * this.getViewRect().height();
        return new PointF(deltaX / 2.0F, deltaY / 2.0F);
    }

    /**
     * Maps a pixel offset from the view centre to GL units. The factor 2 over the width maps a
     * full view width onto a span of 2, and y is negated because screen y grows downward. Example:
     * width 1000, x 250 and proportion 1 give 0.5.
     */
    private PointF translateOnScreenToTranslateOnGL(PointF value) {
        ValuePair<Float, Float> scale = this.getProportionScale();
        float proportionX = ((Number) scale.first).floatValue();
        float deltaX = value.x * 2.0F / this.getViewRect().width() * proportionX;
        float proportionY = ((Number) scale.second).floatValue();
        float deltaY = -value.y * 2.0F / this.getViewRect().height() * proportionY;
        return new PointF(deltaX, deltaY);
    }

    private ValuePair<Float, Float> getProportionScale() {
        new Matrix();
        return null;
    }

    /**
     * Returns the activity's bitmap as it is; setInitialGLScale hands it to the controller as the
     * bitmap size.
     */
    private Bitmap getBitmapRect() {
        Bitmap bitmap = this.activity.getBitmap();
        return bitmap;
    }

    /**
     * The height excludes the bottom padding, so the centre used for scaling sits in the visible
     * image area, not in the padded strip.
     */
    private RectF getViewRect() {
        ImageViewTouchScaled imageView = this.activity.getFilterViewFragment().getImageView();
        RectF viewRect = new RectF(0.0F, 0.0F,
                            imageView.getWidth(),
                (float)(imageView.getHeight() - imageView.getPaddingBottom()));
        return viewRect;
    }

    /**
     * Gives the offset of the bitmap centre, mapped through the image view matrix, from the view
     * centre. Example: a 1000x800 view with 100 bottom padding has centre (500,350). A 400x300
     * bitmap has centre (200,150), and with scale 2 and translate (100,50) it maps to (500,350),
     * so the offset is (0,0). Unlike the two public methods, it throws instead of returning
     * quietly when the activity, bitmap or view is unavailable.
     */
    private PointF getTranslateOnScreen() {
        PhotoEditActivity activity = this.activity;
        if(activity == null) {
            throw new IllegalArgumentException("activity is null");
        }

        Bitmap _bitmap = activity.getBitmap();
        PhotoFilterViewFragment filterViewFragment = activity.getFilterViewFragment();
        ImageViewTouchScaled _imageView = filterViewFragment.getImageView();

        if(_bitmap == null || _bitmap.isRecycled()) {
            throw new IllegalArgumentException("bitmap is null");
        } else if(_imageView == null) {
            throw new IllegalArgumentException("imageView is null");
        } else {
            RectF imageRect = new RectF(
                    0.0F,
                    0.0F,
                     _imageView.getWidth(),
                    _imageView.getHeight() - _imageView.getPaddingBottom()
            );
            PointF imageCenterPoint = new PointF(imageRect.centerX(), imageRect.centerY());
            // Bitmap center mapped to screen coordinates
            pointBuffer = new float[2];
            pointBuffer[0] = (1.0F * _bitmap.getWidth()) / 2.0F;
            pointBuffer[1] = (1.0F * _bitmap.getHeight()) / 2.0F;

            Matrix imageViewMatrix = _imageView.getImageViewMatrix();
            imageViewMatrix.mapPoints(pointBuffer);
            PointF resultPoint = new PointF(pointBuffer[0] - imageCenterPoint.x, pointBuffer[1] - imageCenterPoint.y);

            return resultPoint;

        }
    }

    public final void setInitialGLScale() {
        if (this.activity != null && this.activity.getBitmap() != null && !this.activity.getBitmap().isRecycled() &&
                this.activity.getFilterViewFragment().getImageView() != null) {
            ImageViewTouchScaled imageView2Before = this.activity.getFilterViewFragment().getImageView();

            new StringBuilder().append("1").append(imageView2Before.getMatrix());
            new StringBuilder().append("2").append(imageView2Before.getImageMatrix());
            new StringBuilder().append("3").append(imageView2Before.getImageViewMatrix());
            new StringBuilder().append("4").append(imageView2Before.getDisplayMatrix());

            float scaleOnScreen = this.getScaleOnScreen();

            PointF translateOnScreenBefore = this.getTranslateOnScreen();
            PointF translateOnGL = this.translateOnScreenToTranslateOnGL(translateOnScreenBefore);
            new StringBuilder().append("translateOnScreen = ").append(translateOnScreenBefore.x).append(",").append(translateOnScreenBefore.y);
            new StringBuilder().append("viewRect ").append(this.getViewRect().width()).append(" ").append(this.getViewRect().height());
            new StringBuilder().append("post scale ").append(scaleOnScreen).append(' ').append(scaleOnScreen);
            // Only the X scale is read, and it is applied to both axes. The scale comes before
            // postTranslate so that the GL translation is not itself scaled.
            this.motionMatrix.postScale(scaleOnScreen, scaleOnScreen);
            Matrix m = this.motionMatrix;
            m.postTranslate(translateOnGL.x, translateOnGL.y);
            new StringBuilder().append('5').append(this.motionMatrix);
            // The controller receives the same Matrix object, not a copy, so later changes to
            // motionMatrix are shared with it.
            this.matrixController.setMatrix(this.motionMatrix);
            this.matrixController.setBitmapSize(this.getBitmapRect());
            // Writes the transformed base quad into the renderer's own cube array, and
            // requestRender then draws with the new vertices.
            this.motionMatrix.mapPoints(this.gpuImage.getRenderer().getCube(), GPUImageRenderer.CUBE);
            this.gpuImage.requestRender();
        }
    }

    /**
     * Holds the bitmap centre while mapPoints runs; getTranslateOnScreen allocates it afresh on
     * each call.
     */
    private float[] pointBuffer;

    /**
     * Reads only the X scale of the view's display matrix, which is treated as the uniform zoom.
     */
    private float getScaleOnScreen() {
        return Utils.getMatrixScaleX(activity.getFilterViewFragment().getImageView().getDisplayMatrix());
    }
}
