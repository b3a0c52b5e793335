/*
 * Variant of the distortion panel whose apply step neither records history nor replaces the editor
 * bitmap, unlike the base class. Instead it covers the preview with a black view and sizes the GL
 * surface to the bitmap's pixel size. It re-sends the image after 500 ms, and after 1000 ms it
 * restores the saved layout and removes the cover.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import pic.photoeditor.collagemaker.R;

public class PhotoDistortionViewFragmentGalexyY extends PhotoDistortionViewFragment {
    public PhotoDistortionViewFragmentGalexyY(Context context) {
        super(context);
    }

    public PhotoDistortionViewFragmentGalexyY(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoDistortionViewFragmentGalexyY(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Temporarily resizes the surface to the bitmap's full size behind a black cover, reloads the image, then restores the layout.
    @Override
    protected void onApplay() {
        View finalTempView = new View(getContext());
        finalTempView.setBackgroundColor(Color.BLACK);

        final FrameLayout rootLayout = (FrameLayout) findViewById(R.id.size_center);
        rootLayout.addView(finalTempView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Bitmap bitmap = activity.getBitmap();

        // The surface's current size and margins are captured in finals so the delayed restore can
        // put them back exactly.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
        final int width = params.width;
        final int height = params.height;
        final int topMargin = params.topMargin;
        final int bottomMargin = params.bottomMargin;
        final int rightMargin = params.rightMargin;
        final int leftMargin = params.leftMargin;
        int retangerX = bitmap.getWidth();
        int retangerY = bitmap.getHeight();

        // The surface takes the exact pixel size of the bitmap with no margins, e.g. a 3000x2000
        // bitmap gets a 3000x2000 surface.
        params.width = retangerX;
        params.height = retangerY;
        params.topMargin = 0;
        params.bottomMargin = 0;
        params.rightMargin = 0;
        params.leftMargin = 0;
        glSurfaceView.requestLayout();
        glSurfaceView.getParent().requestLayout();
        // Blocks toolbar taps while the resize is in progress.
        isClickable = false;
        // Both delays count from now on the current thread's looper. The image is re-sent at 500
        // ms, once the new layout has had time to apply, and the restore runs at 1000 ms.
        new Handler().postDelayed(new ReloadImageRunnable(), 500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
                params.width = width;
                params.height = height;
                params.topMargin = topMargin;
                params.bottomMargin = bottomMargin;
                params.rightMargin = rightMargin;
                params.leftMargin = leftMargin;
                glSurfaceView.requestLayout();
                glSurfaceView.getParent().requestLayout();
                rootLayout.removeView(finalTempView);
            }
        }, 1000);
    }

    class ReloadImageRunnable implements Runnable {
        @Override
        public void run() {
            // Setting the bitmap again makes GPUImage render it for the surface's current size.
            gpuImage.setImage(activity.getBitmap());
        }
    }
}
