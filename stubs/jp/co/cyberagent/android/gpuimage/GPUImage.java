// Renderer stand-in for the app's modified GPUImage: build/aars.sh removes gpuimage-library 1.3.0's
// GPUImage so that this class replaces it. It uses no EGL and starts no GL thread: frames are drawn
// on the calling thread, driving the real filter lifecycle (init, onOutputSizeChanged, onDraw,
// destroy) against whatever GLES20 is present, and getBitmapWithFilterApplied returns the image's
// pixels unchanged, as an ARGB_8888 copy.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class GPUImage {
    private final GPUImageRenderer mRenderer;
    private GLSurfaceView mGlSurfaceView;
    private GPUImageFilter mFilter;
    private Bitmap mCurrentBitmap;
    private ScaleType mScaleType = ScaleType.CENTER_CROP;

    public GPUImage(final Context context) {
        mFilter = new GPUImageFilter();
        mRenderer = new GPUImageRenderer(mFilter);
    }

    /**
     * No device here needs the Galaxy Y path.
     */
    public static boolean needsGalaxyYHack() {
        return false;
    }

    /**
     * Only remembered: the view gets no renderer, and its presence makes requestRender draw.
     */
    public void setGLSurfaceView(final GLSurfaceView view) {
        mGlSurfaceView = view;
    }

    public GPUImageRenderer getRenderer() {
        return mRenderer;
    }

    /**
     * With a surface view set, draws one frame now: the queued image and filter changes, the
     * filter's draw, then the queued RunnableGl tasks (which get a null GL10). One frame at a
     * time, as on a device's single GL thread.
     */
    public void requestRender() {
        if (mGlSurfaceView != null) {
            synchronized (mRenderer) {
                mRenderer.onDrawFrame(null);
            }
        }
    }

    public void setFilter(final GPUImageFilter filter) {
        setFilterForce(filter);
    }

    /**
     * Same as setFilter, but not reached through an override of it.
     */
    public void setFilterForce(final GPUImageFilter filter) {
        mFilter = filter;
        mRenderer.setFilter(mFilter);
        requestRender();
    }

    public GPUImageFilter getFilter() {
        return mFilter;
    }

    public void setImage(final Bitmap bitmap) {
        mCurrentBitmap = bitmap;
        mRenderer.setImageBitmap(bitmap, false);
        requestRender();
    }

    public Bitmap getBitmapSrc() {
        return mCurrentBitmap;
    }

    public void setScaleType(final ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void deleteImage() {
        mRenderer.deleteImage();
        mCurrentBitmap = null;
        requestRender();
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(mCurrentBitmap);
    }

    /**
     * Draws the current filter once over the bitmap on a renderer of its own, at the bitmap's
     * size, then hands the filter back to this image's renderer. The result is a copy of the
     * bitmap's pixels: nothing is read back from GL. A null bitmap throws NullPointerException.
     */
    public Bitmap getBitmapWithFilterApplied(final Bitmap bitmap) {
        GPUImageRenderer renderer = new GPUImageRenderer(mFilter);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, bitmap.getWidth(), bitmap.getHeight());
        renderer.setImageBitmap(bitmap, false);
        renderer.onDrawFrame(null);
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mFilter.destroy();
        renderer.deleteImage();

        mRenderer.setFilter(mFilter);
        if (mCurrentBitmap != null) {
            mRenderer.setImageBitmap(mCurrentBitmap, false);
        }
        requestRender();
        return result;
    }

    public enum ScaleType { CENTER_INSIDE, CENTER_CROP }
}
