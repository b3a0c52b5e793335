/*
 * Shows a fish-eye distortion preview for a photo. Each bitmap handed in is center-cropped to a
 * square, and that crop is what the base distortion view displays; the size before cropping is
 * remembered for the undoable action built in getAdjustAction. When shown, the adjuster's filter
 * and a hard-light blend with a mask drawable are joined into one GPU filter group, preset to a
 * strength of 0.8. The crop is recycled on cancel or replacement unless the activity still holds
 * it.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;

import filters.CacheManager;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.PercentScroller;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoFishEyeAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoFishEyeDistortionViewFragment extends PhotoDistortionViewFragment
                                      implements View.OnClickListener,
                                                 SeekBar.OnSeekBarChangeListener,
                                                 PercentScroller.Listener {

    /**
     * Square crop currently passed to the base class; this class recycles it when it is replaced
     * or on cancel.
     */
    private Bitmap bitmapOld = null;
    /**
     * Size of the last usable bitmap before cropping, so the action covers the full uncropped
     * image.
     */
    private int oldBitmapWidth;
    private int oldBitmapHeight;

    protected boolean isImageShowOnStart(){
        return false;
    }

    // Center-crops the bitmap to a square, remembering the original size
    private Bitmap cropBitmap(final Bitmap sourceBitmap){
        // A null or recycled input leaves the previously recorded size unchanged.
        if(sourceBitmap != null && !sourceBitmap.isRecycled()){
            oldBitmapWidth = sourceBitmap.getWidth();
            oldBitmapHeight = sourceBitmap.getHeight();
        }
        try{
            // The shorter side becomes the square's edge, centered along the longer side: 400x300
            // gives an x offset of 400/2 - 300/2 = 50 and a 300x300 crop, while 300x500 gives a y
            // offset of 250 - 150 = 100.
            final Bitmap newBitmap = (
                    sourceBitmap.getWidth() >= sourceBitmap.getHeight() ?
                    Bitmap.createBitmap(
                            sourceBitmap,
                            sourceBitmap.getWidth() / 2 - sourceBitmap.getHeight() / 2,
                            0,
                            sourceBitmap.getHeight(),
                            sourceBitmap.getHeight()
                    )
                    :	Bitmap.createBitmap(
                            sourceBitmap,
                            0,
                            sourceBitmap.getHeight() / 2 - sourceBitmap.getWidth() / 2,
                            sourceBitmap.getWidth(),
                            sourceBitmap.getWidth()
                    )
            );
            return newBitmap;

        } catch (final Throwable e) {
            // Any failure, including a null input or running out of memory, clears the shared
            // caches, asks for garbage collection and returns the input uncropped.
            e.printStackTrace();
            CacheManager.getInstance().clearCache();
            PhotoSvgHash.getInstance().getMap().clear();
            System.gc();
            return sourceBitmap;
        }
    }

    public PhotoFishEyeDistortionViewFragment(Context context){
        super(context);
    }

    public PhotoFishEyeDistortionViewFragment(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public PhotoFishEyeDistortionViewFragment(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public Bitmap getBitmapOld(){
        return bitmapOld;
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // The crop is recycled only if it is not the activity's current bitmap, since recycling
        // that one would break the image the activity still uses.
        if(bitmapOld != null && activity != null){
            if(bitmapOld != activity.getBitmap()) {
                bitmapOld.recycle();
            }
        }
    }

    @Override
    public void setBitmap(final Bitmap newBitmap) {
        // the already cropped bitmap is passed on without cropping it again
        if(this.bitmapOld == newBitmap){
            super.setBitmap(newBitmap);
            return;
        }
        // As in onCancel, the previous crop is freed before a new one is made, unless the activity
        // shares it.
        if(this.bitmapOld != null && activity != null){
            if(this.bitmapOld != activity.getBitmap()) {
                this.bitmapOld.recycle();
            }
        }
        this.bitmapOld = cropBitmap(newBitmap);
        super.setBitmap(this.bitmapOld);
    }

    protected PhotoAction getAdjustAction() {
        // The rectangle uses the uncropped size recorded in cropBitmap, not the square being
        // previewed.
        return new PhotoFishEyeAction(percentScroller.getPercent(),
                getContext(), new RectF(0,0, oldBitmapWidth, oldBitmapHeight));
    }

    @Override
    public void show(PhotoEditActivity centralActivity, PhotoAdjuster adjuster) {
        // The scroller is configured before the base show runs: counting from zero, ten steps,
        // starting at 0.8.
        percentScroller.setFromZero(true);
        percentScroller.setPercent(0.8);
        percentScroller.setCountItems(10);
        super.show(centralActivity, adjuster);

        final ArrayList<GPUImageFilter> gpuImageFilterList = new ArrayList<GPUImageFilter>();
        // The adjuster's filter comes first in the group, so the blend works on its output.
        gpuImageFilterList.add(adjuster.getFilter());
        // If the mask cannot be loaded or is not a bitmap drawable, the caches are cleared and the
        // group holds only the adjuster's filter.
        try {
            GPUImageHardLightBlendFilter gpuImageHardLightBlendFilter = new GPUImageHardLightBlendFilter();
            final Bitmap bitmap = ((BitmapDrawable) (getContext().getResources().getDrawable(R.drawable.fisheye_mask))).getBitmap();
            gpuImageHardLightBlendFilter.setBitmap(bitmap);
            gpuImageFilterList.add(gpuImageHardLightBlendFilter);
        } catch (final Throwable e){
            e.printStackTrace();
            CacheManager.getInstance().clearCache();
            PhotoSvgHash.getInstance().getMap().clear();
        }
        gpuImage.setFilter(new GPUImageFilterGroup(gpuImageFilterList));

        // The filter is driven to 0.8 to match the scroller's starting percent, then the surface
        // is redrawn.
        adjuster.adjust(0.8);
        gpuImage.requestRender();
    }

}
