/*
 * Applies the fish-eye result through a timed sequence. On apply, a black overlay covers the
 * center frame and the GL surface takes the cropped bitmap's pixel size with no margins. The
 * cropped bitmap is reloaded after 500 ms. After 1000 ms each filter of the group is run on its
 * own, in order, and the result is handed to the activity before the panel closes. The saved
 * layout is then restored and the overlay removed.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import filters.CacheManager;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoFishEyeDistortionViewFragmentGalexyY extends PhotoFishEyeDistortionViewFragment {

    @Override
    protected boolean isImageShowOnStart(){
        return false;
    }

    public PhotoFishEyeDistortionViewFragmentGalexyY(Context context){
        super(context);
    }

    public PhotoFishEyeDistortionViewFragmentGalexyY(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public PhotoFishEyeDistortionViewFragmentGalexyY(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Posted with a 500 ms delay, so it runs after the layout change and before the 1000 ms render
     * step.
     */
    class SetOldBitmapRunnable implements Runnable{

        @Override
        public void run() {
            gpuImage.setImage(getBitmapOld());
        }
    }

    @Override
    protected void onApplay() {
        activity.clearFingerMaskCache();
        final View viewForUndoZoomAnimation = new View(getContext());
        // An opaque black view fills the size_center frame until the end of the delayed render
        // step.
        viewForUndoZoomAnimation.setBackgroundColor(0xFF000000);
        final FrameLayout frameLayout = ((FrameLayout)(findViewById(R.id.size_center)));
        frameLayout.addView(viewForUndoZoomAnimation, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        final Bitmap newBitmap = getBitmapOld();

        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
        // The current layout size and margins are kept so they can be restored after rendering.
        final int width = lp.width;
        final int height = lp.height;
        final int topMargin = lp.topMargin;
        final int bottomMargin = lp.bottomMargin;
        final int rightMargin = lp.rightMargin;
        final int leftMargin = lp.leftMargin;
        final int newWidth = newBitmap.getWidth();
        final int newHeight = newBitmap.getHeight();


        // For the render, the surface takes the bitmap's own pixel size with all margins zeroed.
        lp.width = newWidth;
        lp.height = newHeight;
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        lp.rightMargin = 0;
        lp.leftMargin = 0;

        glSurfaceView.requestLayout();
        glSurfaceView.getParent().requestLayout();

        // Input stays disabled through the whole delayed sequence and is turned back on only when
        // rendering fails.
        isClickable = false;
        new Handler().postDelayed(new SetOldBitmapRunnable(), 500);

        // applies each filter of the group in turn at full bitmap size, then restores the view size
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isClickable = false;
                Bitmap bitmap;
                final GPUImageFilter originalFilter = gpuImage.getFilter();
                try {
                    // If the current filter is not a group, this cast throws, and the general
                    // catch below closes the panel without applying anything.
                    final GPUImageFilterGroup gpuImageFilterGroup = (GPUImageFilterGroup) gpuImage.getFilter();
                    bitmap = getBitmapOld();
                    // Each filter's output becomes the next one's input. With the adjuster filter
                    // followed by the hard-light blend, the distorted image is then blended with
                    // the mask.
                    for (final GPUImageFilter filter : gpuImageFilterGroup.getFilters()) {
                        gpuImage.setImage(bitmap);
                        gpuImage.setFilter(filter);
                        bitmap = gpuImage.getBitmapWithFilterApplied();
                    }
                    activity.setBitmap(bitmap);
                    close();

                } catch (final OutOfMemoryError e) {
                    // Running out of memory puts the combined preview filter back, re-enables
                    // input and leaves the panel open.
                    gpuImage.setFilter(originalFilter);
                    isClickable = true;
                    CacheManager.getInstance().clearCache();
                    PhotoSvgHash.getInstance().getMap().clear();
                    System.gc();
                } catch (final Throwable e) {
                    // Any other failure closes the panel without passing a bitmap to the activity.
                    isClickable = true;
                    e.printStackTrace();
                    close();
                }
                // Runs after both the success and failure paths and puts back the size and margins
                // captured before the resize.
                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) glSurfaceView.getLayoutParams();
                lp.width = width;
                lp.height = height;
                lp.topMargin = topMargin;
                lp.bottomMargin = bottomMargin;
                lp.rightMargin = rightMargin;
                lp.leftMargin = leftMargin;

                glSurfaceView.requestLayout();
                glSurfaceView.getParent().requestLayout();
                frameLayout.removeView(viewForUndoZoomAnimation);

            }
        }, 1000);
    }
}
