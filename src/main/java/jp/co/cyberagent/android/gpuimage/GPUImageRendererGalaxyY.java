package jp.co.cyberagent.android.gpuimage;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;

import javax.microedition.khronos.opengles.GL10;

/**
 * Captures a filtered frame into a Bitmap after it has been drawn.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GPUImageRendererGalaxyY extends GPUImageRenderer {


    /**
     * The latest image from setImageBitmap. It sets the capture size, so an image must be set
     * before a save is requested.
     */
    private Bitmap bitmap;

    public GPUImageRendererGalaxyY(GPUImageFilter filter) {
        super(filter);
    }
    public volatile boolean isSaveToBitmap=false;
    public Bitmap savedBitmap=null;
    public Runnable savedCallback=null;

    @Override
    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        super.setImageBitmap(bitmap, recycle);
        this.bitmap = bitmap;
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        // A save was requested: capture the frame and hand it to the pending callback
        if (isSaveToBitmap){
            isSaveToBitmap=false;
            final Runnable callback = savedCallback;
            savedBitmap=savePixels(gl);
            callback.run();
        }
    }


    public interface BitmapListener {
        void onSave(Bitmap bitmap);
    }
    /**
     * Requests a render of the filtered image and delivers it as a Bitmap to the listener.
     *
     * @param view     the view to request the render from
     * @param listener the listener to be called with the Bitmap
     */
    public void getBitmapWithFilterApplied(final GLSurfaceView view, final BitmapListener listener) {
        // Only one request can be pending; a second call replaces the listener before the frame is
        // drawn.
       savedCallback=new Runnable(){
           @Override
           public void run() {
               isSaveToBitmap = false;
               listener.onSave(savedBitmap);
               savedBitmap = null;
           }
       };
        isSaveToBitmap=true;
        view.requestRender();
    }


    public Bitmap savePixels(GL10 gl) {

        // Renders this renderer again into an offscreen buffer at the source bitmap's size, not
        // the view's size.
        PixelBuffer out = new PixelBuffer(bitmap.getWidth(),bitmap.getHeight());
        out.setRenderer(this);
        final Bitmap result = out.getBitmap();
        out.destroy();
        return result;
    }


}
