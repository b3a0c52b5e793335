/*
 * Displays a zoomable bitmap through a 100 x 100 cell mesh and lets the user warp it. Vertex
 * positions are kept in bitmap pixels in mVerts, with an undistorted copy in mOrig, and onDraw
 * draws the mesh under the image matrix. One-finger drags are mapped into bitmap space and passed
 * to the mesh controller's warp. Multi-touch scrolls pan the view, and the end of a one-finger
 * gesture triggers the controller's single-tap warp. When a gesture ends, the vertices are pushed
 * onto an undo stack if they changed. setUndoListener must be called before setImageBitmap or any
 * touch end, since both paths call the listener.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import filters.WrappedBitmapDrawable;

import pic.photoeditor.collagemaker.Utils.photo_utils.view.ImageViewTouchScaled;

public class PhotoImageViewMesh extends ImageViewTouchScaled {

    /**
     * Tracks whether a second finger appeared during the gesture. A one-pointer DOWN starts clean.
     * An UP, CANCEL or OUTSIDE that is reached with only one finger throughout calls onSingleTap,
     * so one-finger drags end in it too.
     */
    private class onSingleTapListener {
        private boolean isDoublePoints = false;
        public void onEvent(final MotionEvent event) {
            if(event != null) {
                if(event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1){
                    isDoublePoints = false;
                }
                if (event.getPointerCount() > 1) {
                    isDoublePoints = true;
                }
                if ((
                    event.getAction() == MotionEvent.ACTION_CANCEL ||
                    event.getAction() == MotionEvent.ACTION_OUTSIDE ||
                    event.getAction() == MotionEvent.ACTION_UP)
                    && !isDoublePoints
                ){
                    onSingleTap(event);
                    isDoublePoints = false;
                }
            }
        }
    }



    private Paint paint;
    /**
     * Interleaved x, y pairs in row-major order: 2 * 101 * 101 = 20402 floats, the size
     * drawBitmapMesh needs for a 100 x 100 mesh.
     */
    private float[] mOrig = new float[2 * (WIDTH + 1) * (HEIGHT + 1)];
    private float[] mVerts = new float[2 * (WIDTH + 1) * (HEIGHT + 1)];

    /**
     * When true, onDraw shows the undistorted mOrig while the edited mVerts are kept.
     */
    private boolean isShowOriginal = false;
    private PhotoMeshController meshController;
    private PhotoImageViewMesh.onSingleTapListener onSingleTapListener = new PhotoImageViewMesh.onSingleTapListener();

    /** Bitmap-grid width */
    public static final int WIDTH = 100;

    /** Bitmap-grid height */
    public static final int HEIGHT = 100;

    /** Number of grid vertices */
    private static final int COUNT = (WIDTH + 1) * (HEIGHT + 1);

    /**
     * Snapshots of mVerts. The first undo entry is the baseline stored by setImageBitmap, and the
     * top entry matches the mesh after each gesture end, undo or redo.
     */
    protected ArrayList<float[]> redo = new ArrayList<>();
    protected ArrayList<float[]> undo = new ArrayList<>();
    private PhotoMeshDistortion undoListener;

    public PhotoImageViewMesh(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Accepts both drawable types that wrap a bitmap. Any other drawable, or none, gives null,
     * which every caller in this class checks.
     */
    public Bitmap getBitmap(){
        if (getDrawable() instanceof BitmapDrawable)
            return ((BitmapDrawable)getDrawable()).getBitmap();
        else if(getDrawable() instanceof  WrappedBitmapDrawable){
            return  ((WrappedBitmapDrawable)getDrawable()).getBitmap();
        } else
            return null;
    }

    public float[] getMesh01(){
        // Returns a copy with each x divided by the bitmap width and each y by its height: on a
        // 1000 x 500 bitmap, vertex (500, 250) becomes (0.5, 0.5). Without a live bitmap the
        // result is null.
        if(mVerts != null && mVerts.length > 1) {
            final Bitmap bitmap = getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                final float width = (float) bitmap.getWidth();
                final float height = (float) bitmap.getHeight();
                float[] Vs = Arrays.copyOf(mVerts, mVerts.length);
                for (int arIndex = 0; arIndex < Vs.length; arIndex += 2) {
                    Vs[arIndex + 0] /= width;
                    Vs[arIndex + 1] /= height;

                }
                return Vs;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        onSingleTapListener.onEvent(event);

        // While a pinch is in progress, the gesture detector is also fed from here.
        if (mScaleDetector.isInProgress())
            mGestureDetector.onTouchEvent(event);

        super.onTouchEvent(event);

        // A snapshot is taken only when a gesture ends, so one drag is one undo step however many
        // scroll events it produced.
        if (event.getAction() == MotionEvent.ACTION_CANCEL ||
            event.getAction() == MotionEvent.ACTION_UP ||
            event.getAction() == MotionEvent.ACTION_OUTSIDE)
            addToUndo();

        // Always consumes the event, so the rest of the gesture keeps coming to this view.
        return true;
    }

    private void addToUndo() {
        // The first snapshot is stored unconditionally. Later ones are stored only if they differ
        // from the top entry, so a gesture that moves nothing adds no step. Any stored snapshot
        // drops the redo history.
        if (undo.size() <= 0) {
            undo.add(Arrays.copyOf(mVerts, mVerts.length));
            redo.clear();
            undoListener.updateUndo();
            return;
        }
        // if different than last
        if (!Arrays.equals(undo.get(undo.size() - 1), mVerts)) {
            redo.clear();
            undo.add(Arrays.copyOf(mVerts, mVerts.length));
            undoListener.updateUndo();
        }
    }

    public void init() {
        paint = new Paint();
        paint.setColor(0xFF00FF00);

        mGestureDetector.setIsLongpressEnabled(false);
        mDoubleTapEnabled = false;
        // zero touch slop so that even small drags are reported as scrolls
        try {
            final Field field = mGestureDetector.getClass().getDeclaredField("mTouchSlopSquare");
            field.setAccessible(true);
            field.set(mGestureDetector, 0);
        } catch (final NoSuchFieldException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // The mesh is warped only when both the gesture's first event and the current one have a
        // single pointer; otherwise the view pans.
        if (e2.getPointerCount() < 2){
            if(e1.getPointerCount() < 2){
                applayMeshController(e2, distanceX, distanceY);
            } else {
                scrollBy(-distanceX, -distanceY);
                invalidate();
            }
        } else {
            scrollBy(-distanceX, -distanceY);
            invalidate();
        }

        return true;
    }

    public void setUndoListener(PhotoMeshDistortion undoListener) {
        this.undoListener = undoListener;
    }

    public void undo() {
        // The bottom entry is never removed, so the baseline cannot be undone. Example: undo [A,
        // B, C] with C shown becomes [A, B] with redo [C], and B is shown.
        if (undo.size() > 1) {
            redo.add(Arrays.copyOf(mVerts, mVerts.length));
            float[] last = undo.get(undo.size() - 2);
            undo.remove(undo.size() - 1);
            mVerts = Arrays.copyOf(last, last.length);
        }
        undoListener.updateUndo();
        invalidate();
    }

    public void redo() {
        // Continuing the example, redo pops C, shows it and pushes it back, giving undo [A, B, C].
        if (redo.size() > 0) {
            float[] last = redo.get(redo.size() - 1);
            redo.remove(redo.size() - 1);
            mVerts = Arrays.copyOf(last, last.length);
            undo.add(Arrays.copyOf(mVerts, mVerts.length));
        }
        undoListener.updateUndo();
        invalidate();
    }

    /**
     * Maps the touch point and scroll distance into bitmap coordinates and warps the mesh there.
     */
    private void applayMeshController(final MotionEvent event, final float distanceX, final float distanceY) {
        // The image matrix maps bitmap pixels to the view, so its inverse brings the touch point
        // into bitmap coordinates.
        final Matrix invM = new Matrix();
        final Matrix m = new Matrix(getImageMatrix());
        m.invert(invM);
        final float[] pt = new float[]{
            event.getX(),
            event.getY()
        };
        invM.mapPoints(pt);
        final int x = (int) (pt[0]);
        final int y = (int) (pt[1]);

        // Distances go through mapVectors, which ignores translation. With scale 2 and offset
        // (100, 0), touch (300, 200) maps to (100, 100) and a scroll of (10, -4) maps to (5, -2).
        // A one-pixel scroll becomes 0.5, truncates to 0, and the warp is skipped.
        final float[] ptDelta = new float[]{
            distanceX,
            distanceY
        };
        invM.mapVectors(ptDelta);

        applayMeshController(x, y, (int) ptDelta[0], (int) ptDelta[1]);
    }

    public void showOriginal(boolean showOriginal) {
        isShowOriginal = showOriginal;
        invalidate();
    }

    public void resetVertices() {
        int index = 0;
        final Bitmap bitmap = getBitmap();
        if(bitmap != null) {
            final float bitmapWidth = bitmap.getWidth();
            final float bitmapHeight = bitmap.getHeight();
            // Builds an evenly spaced row-major grid that ends exactly at the right and bottom
            // edges. On a 1000 x 500 bitmap, vertices are 10 pixels apart across and 5 down. Both
            // arrays get the same positions; with no bitmap, they keep their old contents.
            for (int y = 0; y <= HEIGHT; y++) {
                final float fy = bitmapHeight * y / HEIGHT;
                for (int x = 0; x <= WIDTH; x++) {
                    float fx = bitmapWidth * x / WIDTH;
                    setXY(mVerts, index, fx, fy);
                    setXY(mOrig, index, fx, fy);
                    index += 1;
                }
            }
        }
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        // A new bitmap resets the mesh and both histories, then stores the reset mesh as the
        // single baseline entry.
        super.setImageBitmap(bm);
        resetVertices();
        undo.clear();
        redo.clear();
        addToUndo();
    }

    public void setMeshController(PhotoMeshController meshController){
        this.meshController = meshController;
    }


    @Override
    public void onDraw(final Canvas canvas) {

        // super.onDraw is not called, so the bitmap appears only through the mesh drawn below.
        canvas.drawColor(0xFF232323);

        if (getImageMatrix() != null) {
            final Bitmap bitmap = getBitmap();
            if(bitmap != null && !bitmap.isRecycled()) {
                canvas.save();
                // Concatenating the image matrix lets the vertices stay in bitmap pixels while
                // zoom and pan still apply. The clip hides warped parts pushed past the bitmap's
                // bounds.
                canvas.concat(getImageMatrix());
                canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmapMesh(
                    bitmap,
                    WIDTH,
                    HEIGHT,
                    isShowOriginal ? mOrig : mVerts,
                    0,
                    null,
                    0, null
                );
                canvas.restore();
            }
        }
    }

    private static void setXY(float[] array, int index, float x, float y) {
        array[index * 2 + 0] = x;
        array[index * 2 + 1] = y;
    }

    private void applayMeshController(final int x, final int y, final float dx, final float dy) {
        // No warp happens without a controller or with zero movement, such as a sub-pixel scroll
        // truncated to 0.
        if (meshController != null && (dx != 0 || dy != 0)) {
            final Bitmap bitmap = getBitmap();
            if(bitmap != null && !bitmap.isRecycled()) {
                meshController.warp(mVerts, x, y, dx, dy, COUNT, bitmap.getWidth(), bitmap.getHeight(), getImageMatrix());
                invalidate();
            }
        }
    }


    /**
     * Uses the same inverse-matrix mapping as the drag path, but maps only the point, since a tap
     * carries no movement.
     */
    private void onSingleTap(final MotionEvent event) {
        if(event!=null) {
            final Matrix invM = new Matrix();
            final Matrix m = new Matrix(getImageMatrix());
            m.invert(invM);
            final float[] pt = new float[]{
                event.getX(),
                event.getY(),
            };
            invM.mapPoints(pt);
            final int x = (int) (pt[0]);
            final int y = (int) (pt[1]);

            if (meshController != null) {
                final Bitmap bitmap = getBitmap();
                if(bitmap != null && !bitmap.isRecycled()) {
                    meshController.warpSingleTap(mVerts, x, y, COUNT, bitmap.getWidth(), bitmap.getHeight(), getImageMatrix());
                    invalidate();
                }
            }
        }
    }

}
