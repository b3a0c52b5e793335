/*
 * Applies the current filter group to the full-size bitmap rather than the on-screen preview. It
 * covers the editing area with a black view, blocks clicks, and resizes the GL surface to the
 * bitmap's pixel size with zero margins. After a one-second delay it runs the group's filters one
 * after another, each on the previous output. It then draws the transparent overlay on top at
 * getAlphaProgress() alpha and hands the result to the activity before close(). On failure it
 * restores the old filter and re-enables clicks; either way it restores the surface's original
 * layout and removes the cover.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import app.filters.ash;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoFilterApplayViewFragmentGalexyY extends PhotoFilterApplayViewFragment {
    public PhotoFilterApplayViewFragmentGalexyY(Context context) {
        super(context);
    }

    public PhotoFilterApplayViewFragmentGalexyY(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoFilterApplayViewFragmentGalexyY(Context context, AttributeSet attrs, int defAttr) {
        super(context, attrs, defAttr);
    }

    @Override
    protected void onApplay() {
        // The black cover hides the surface while it is temporarily stretched to bitmap size.
        final View uiFilter = new View(getContext());
        uiFilter.setBackgroundColor(Color.BLACK);
        final FrameLayout size_center = (FrameLayout) findViewById(R.id.size_center);
        size_center.addView(uiFilter, new FrameLayout.LayoutParams(-1, -1));
        // Keeps the sub panel above the newly added cover.
        subPanelView.bringToFront();
        // Blocks further input until the delayed work either finishes or fails.
        isClickable = false;
        final Bitmap bm = activity.getBitmap();
        FrameLayout.LayoutParams rel_params = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
        // The original size and margins are captured here so the delayed runnable can put them
        // back.
        final int width = rel_params.width;
        final int height = rel_params.height;
        final int topMargin = rel_params.topMargin;
        final int bottomMargin = rel_params.bottomMargin;
        final int rightMargin = rel_params.rightMargin;
        final int leftMargin = rel_params.leftMargin;
        // The surface takes the bitmap's pixel size regardless of screen size, e.g. a 3000x2000
        // bitmap makes a 3000x2000 surface.
        rel_params.width = bm.getWidth();
        rel_params.height = bm.getHeight();
        rel_params.topMargin = 0;
        rel_params.bottomMargin = 0;
        rel_params.rightMargin = 0;
        rel_params.leftMargin = 0;
        // Both the surface and its parent are re-laid out so the new size takes effect before the
        // delayed work runs.
        glSurfaceView.requestLayout();
        glSurfaceView.getParent().requestLayout();

        // Apply each filter of the group in turn on the full-size bitmap once the surface has been resized
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Kept so the group can be set back on gpuImage if anything below throws.
                final GPUImageFilter groupFilter = gpuImage.getFilter();
                try {
                    // If the current filter is not a group, this cast throws and the Throwable
                    // branch restores the filter.
                    GPUImageFilterGroup filterGroup = (GPUImageFilterGroup) groupFilter;
                    Bitmap f_bitmap = activity.getBitmap();
                    // Each pass feeds the previous result in, so for filters A then B, B runs on
                    // A's output; with an empty group f_bitmap stays the activity's bitmap.
                    for (GPUImageFilter filter : filterGroup.getFilters()) {
                        gpuImage.setImage(f_bitmap);
                        gpuImage.setFilter(filter);
                        f_bitmap = gpuImage.getBitmapWithFilterApplied();
                    }

                    // The overlay is drawn only when the view holds a bitmap drawable whose bitmap
                    // is present and not recycled.
                    Drawable drawable = imageViewTransparent.getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        Bitmap trans_bm = bitmapDrawable.getBitmap();
                        if (trans_bm != null && !trans_bm.isRecycled()) {
                            // An identity matrix draws the overlay at the top-left corner at its
                            // own pixel size, without scaling.
                            Matrix matrix = new Matrix();
                            Paint paint = new Paint();
                            paint.setAlpha(getAlphaProgress());
                            // Drawing goes straight into f_bitmap; Canvas needs a mutable bitmap,
                            // and an immutable one raises an exception that the catch below
                            // handles.
                            Canvas canvas = new Canvas(f_bitmap);
                            canvas.drawBitmap(trans_bm, matrix, paint);
                        }
                    }
                    // The activity gets the new bitmap and the panel closes only when every step
                    // above succeeded.
                    activity.setBitmap(f_bitmap);
                    close();
                } catch (OutOfMemoryError e) {
                    // Both catch branches do the same recovery: put back the group filter, allow
                    // clicks again, clear the PhotoSvgHash map and request garbage collection.
                    gpuImage.setFilter(groupFilter);
                    isClickable=true;
                    ash.a().a_5();
                    PhotoSvgHash.getInstance().getMap().clear();
                    System.gc();
                } catch (Throwable e) {
                    gpuImage.setFilter(groupFilter);
                    isClickable=true;
                    ash.a().a_5();
                    PhotoSvgHash.getInstance().getMap().clear();
                    System.gc();
                }
                // Runs after success or failure, undoing the temporary resize with the values
                // saved before posting.
                FrameLayout.LayoutParams rel_params = (FrameLayout.LayoutParams) glSurfaceView.getLayoutParams();
                rel_params.width = width;
                rel_params.height = height;
                rel_params.topMargin = topMargin;
                rel_params.bottomMargin = bottomMargin;
                rel_params.rightMargin = rightMargin;
                rel_params.leftMargin = leftMargin;
                glSurfaceView.requestLayout();
                glSurfaceView.getParent().requestLayout();
                // Removing the cover last keeps the resize hidden until the original layout is
                // requested.
                size_center.removeView(uiFilter);
            }
        }, 1000);
    }
}
