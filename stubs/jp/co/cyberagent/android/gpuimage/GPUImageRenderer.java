// Renderer stand-in for the app's modified GPUImageRenderer: build/aars.sh removes gpuimage-library
// 1.3.0's GPUImageRenderer so that this class replaces it. It is never handed to a GLSurfaceView or
// an EGL context: GPUImage calls its Renderer methods itself on the calling thread, the frame is the
// image's size, and no pixels are read back.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class GPUImageRenderer implements GLSurfaceView.Renderer {
    public static final int NO_IMAGE = -1;
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private GPUImageFilter mFilter;
    private int mGLTextureId = NO_IMAGE;
    /**
     * The vertices drawn each frame; callers map CUBE into it to move the image.
     */
    private final float[] mCube = CUBE.clone();
    private final FloatBuffer mGLCubeBuffer;
    private final FloatBuffer mGLTextureBuffer;
    private int mOutputWidth;
    private int mOutputHeight;
    private boolean mSurfaceCreated;
    private final Queue<Runnable> mRunOnDraw = new LinkedList<>();
    private final Queue<RunnableGl> mRunOnDrawGl = new LinkedList<>();

    public GPUImageRenderer(final GPUImageFilter filter) {
        mFilter = filter;
        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        mSurfaceCreated = true;
        mFilter.init();
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        mFilter.onOutputSizeChanged(width, height);
    }

    /**
     * The first frame stands for the surface's creation. Then the queued changes run, the filter
     * draws, and the RunnableGl tasks queued so far run once with the given GL10.
     */
    @Override
    public void onDrawFrame(final GL10 gl) {
        if (!mSurfaceCreated) {
            onSurfaceCreated(gl, null);
        }
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.poll().run();
            }
        }
        mGLCubeBuffer.clear();
        mGLCubeBuffer.put(mCube).position(0);
        mFilter.onDraw(mGLTextureId, mGLCubeBuffer, mGLTextureBuffer);
        List<RunnableGl> tasks;
        synchronized (mRunOnDrawGl) {
            tasks = new ArrayList<>(mRunOnDrawGl);
            mRunOnDrawGl.clear();
        }
        for (RunnableGl task : tasks) {
            task.run(gl);
        }
    }

    public void setFilter(final GPUImageFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                final GPUImageFilter oldFilter = mFilter;
                mFilter = filter;
                if (oldFilter != null) {
                    oldFilter.destroy();
                }
                mFilter.init();
                mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
        });
    }

    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{mGLTextureId}, 0);
                mGLTextureId = NO_IMAGE;
            }
        });
    }

    /**
     * Uploads the bitmap at the next frame; a new size becomes the frame's size.
     */
    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                mGLTextureId = OpenGlUtils.loadTexture(bitmap, mGLTextureId, recycle);
                if (width != mOutputWidth || height != mOutputHeight) {
                    onSurfaceChanged(null, width, height);
                }
            }
        });
    }

    public float[] getCube() {
        return mCube;
    }

    public void runOnDrawGl(final RunnableGl runnable) {
        synchronized (mRunOnDrawGl) {
            mRunOnDrawGl.add(runnable);
        }
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    /**
     * A task for the GL thread that needs the frame's GL10, for example to read its pixels.
     */
    public interface RunnableGl {
        void run(GL10 gl);
    }
}
