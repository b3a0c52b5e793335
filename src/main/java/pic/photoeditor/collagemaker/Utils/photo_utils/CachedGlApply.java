/*
 * Covers a GPUImage surface with a still image while a subclass applies a change that takes time.
 * onApplay captures the surface's pixels on the GL thread and shows them in an ImageView on the
 * main thread; 100 ms later it calls applyWithoutCache. onApplyFinished hides the still image
 * again. cacheBitmap is written on the GL thread and read on the main thread; the main-thread post
 * that follows each write orders the two.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;

public abstract class CachedGlApply {
    private GPUImage gpuImage;
    private SurfaceView glSurfaceView;
    private ImageView cacheGlImageView;
    private Bitmap cacheBitmap = null;

    public CachedGlApply(GPUImage gpuImage, SurfaceView glSurfaceView, ImageView cacheGlImageView, boolean addWaiter) {
        this.gpuImage = gpuImage;
        this.glSurfaceView = glSurfaceView;
        this.cacheGlImageView = cacheGlImageView;
        Context nContext = cacheGlImageView.getContext();
        // Shows the activity's bitmap until the renderer runs the queued task. That task runs on
        // the GL thread during a draw, and it posts the hide back to the main thread.
        if (addWaiter && nContext instanceof PhotoEditActivity) {
            cacheGlImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cacheGlImageView.setImageBitmap(((PhotoEditActivity)nContext).getBitmap());
            cacheGlImageView.setVisibility(View.VISIBLE);
            gpuImage.getRenderer().runOnDrawGl(new CachedGlApply.HideCacheRenderTask());
            gpuImage.requestRender();
        }

    }

    public void onApplay() {
        // Passes any earlier snapshot to Utils.resycle before a new one is taken.
        Utils.resycle(this.cacheBitmap);
        // When any of the three parts is missing, no snapshot can be taken or shown, so the change
        // is applied directly.
        if (this.gpuImage == null) {
            this.applyWithoutCache();
        } else if (this.glSurfaceView == null) {
            this.applyWithoutCache();
        } else if (this.cacheGlImageView == null) {
            this.applyWithoutCache();
        } else {
            this.showWaiter();
            this.gpuImage.getRenderer().runOnDrawGl(new CachedGlApply.CaptureGlPixelsTask());
            this.gpuImage.requestRender();
        }
    }

    protected void showWaiter() {
        // Does nothing unless the view belongs to a PhotoEditActivity.
        if(cacheGlImageView.getContext() instanceof PhotoEditActivity) {
            ((PhotoEditActivity)cacheGlImageView.getContext()).showWater();
        }
    }

    protected abstract void applyWithoutCache();

    /**
     * Wraps the hide in a catch; when it throws, one retry is posted to the main looper.
     */
    public void onApplyFinished() {
        try {
            this.onApplayFinishedNotSafe();
        } catch (Throwable e) {
            e.printStackTrace();
            (new Handler(Looper.getMainLooper())).post(this.new RetryFinishRunnable());
        }

    }

    private void onApplayFinishedNotSafe() {
        if (this.cacheGlImageView != null) {
            this.cacheGlImageView.setVisibility(View.GONE);
        }

        Utils.resycle(this.cacheBitmap);
    }

    class ShowCapturedRunnable implements Runnable {
        ShowCapturedRunnable() {
        }

        /**
         * Runs on the main thread. It posts the apply step even when capture failed or the bitmap
         * was recycled, so applyWithoutCache is always reached.
         */
        public void run() {
            try {
                System.gc();
                if(cacheBitmap != null && !cacheBitmap.isRecycled()) {
                    cacheGlImageView.setImageBitmap(cacheBitmap);
                    cacheGlImageView.setVisibility(View.VISIBLE);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            (new Handler(Looper.getMainLooper())).postDelayed(new CachedGlApply.ApplyUncachedRunnable(), 100L);
        }
    }

    class ApplyUncachedRunnable implements Runnable {
        ApplyUncachedRunnable() {
        }

        public void run() {
            applyWithoutCache();
        }
    }

    class CaptureGlPixelsTask implements GPUImageRenderer.RunnableGl {
        CaptureGlPixelsTask() {
        }

        /**
         * Runs on the GL thread and captures the whole surface from 0,0. A capture that throws
         * leaves cacheBitmap as Utils.resycle left it.
         */
        public void run(GL10 gl) {
            try {
                Utils.resycle(cacheBitmap);
                cacheBitmap = Utils.saveGlPixels(0, 0, glSurfaceView.getWidth(), glSurfaceView.getHeight(), gl);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            (new Handler(Looper.getMainLooper())).post(new ShowCapturedRunnable());
        }
    }

    class HideCacheViewRunnable implements Runnable {
        HideCacheViewRunnable() {
        }

        public void run() {
            cacheGlImageView.setVisibility(View.GONE);
        }
    }

    class HideCacheRenderTask implements GPUImageRenderer.RunnableGl {
        HideCacheRenderTask() {
        }

        public void run(GL10 gl) {
            (new Handler(Looper.getMainLooper())).post(new HideCacheViewRunnable());
        }
    }

    class RetryFinishRunnable implements Runnable {
        RetryFinishRunnable() {
        }

        public void run() {
            try {
                onApplayFinishedNotSafe();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }
}
