/*
 * Produces a blurred background drawable, either from an image loaded by URI or from the bitmap
 * passed in. getDrawable picks the source, shrinks it through scaleDownBitmap and blurs it with a
 * RenderScript intrinsic. If RenderScript throws, it falls back to PhotoBlur.blurUnSafePercent.
 * The result is wrapped in a PhotoSizedBitmapDrawable.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_instaSize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;

import lib.ImageLoader;
import lib.ImageLoadingListener;
import lib.ImageOptions;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoBaseAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBlur;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.PhotoSizedBitmapDrawable;

public class PhotoBlurDrawableData {
    private String uri;
    /**
     * Blur radius as a fraction of the scaled bitmap's shorter side. The default of 1 reaches the
     * 25 pixel cap whenever the shorter side is 25 or more.
     */
    private double blurPercent;
    private transient ImageOptions options;

    public PhotoBlurDrawableData() {
        blurPercent = 1;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.cacheInMemory = false;
        builder.cacheOnDisk = false;
        builder.tag = "initialLoadCollage";
        options = builder.build();
        uri = "";
    }

    public Drawable getDrawable(Context context, Bitmap image2){
        Bitmap bitmap = image2;
        boolean recycleBitmap = false;
        // A non-empty URI replaces the passed bitmap. Only in that case may scaleDownBitmap
        // recycle its input.
        if (!TextUtils.isEmpty(uri)) {
            bitmap = ImageLoader.getInstance().load(uri, (ImageLoadingListener) null, options);
            recycleBitmap = true;
        }
        // A zero or negative percent returns the source unblurred and unscaled.
        if (blurPercent > 0) {
            Bitmap bitmap1 = scaleDownBitmap(bitmap, recycleBitmap);
            RenderScript rs = null;
            try {
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap1);
                rs = RenderScript.create(context);
                final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap1);
                Allocation tmpOut = Allocation.createFromBitmap(rs, bitmap2);
                // For example, a 1000x1500 bitmap with percent 0.01 gets radius 10, while 0.05
                // gives 50, which is clamped to 25, the largest radius the intrinsic accepts.
                double blurPercentNow = blurPercent * Math.min(bitmap1.getWidth(), bitmap1.getHeight());
                if (blurPercentNow > 25)
                    blurPercentNow = 25;
                theIntrinsic.setRadius((float) blurPercentNow);
                theIntrinsic.setInput(tmpIn);
                theIntrinsic.forEach(tmpOut);
                tmpOut.copyTo(bitmap2);
                tmpIn.destroy();
                tmpOut.destroy();
                theIntrinsic.destroy();
                bitmap = bitmap2;
                // Frees the scaled intermediate, but never the caller's bitmap or the blur output.
                if (bitmap1 != image2 && bitmap1 != bitmap && bitmap1 != null && !bitmap1.isRecycled())
                    bitmap1.recycle();
            } catch (RSRuntimeException e) {
                PhotoBaseAction.logRsException(context, e);
                e.printStackTrace();
                // The fallback blurs the same scaled bitmap. The intermediate is freed only when a
                // distinct, live result came back and the intermediate is not the caller's bitmap.
                Bitmap blurredBitmap = PhotoBlur.blurUnSafePercent(bitmap1, blurPercent);
                if (blurredBitmap != null && blurredBitmap != bitmap1 && bitmap1 != image2 && !blurredBitmap.isRecycled())
                    Utils.resycle(bitmap1);
                bitmap = blurredBitmap;
            } finally {
                // The RenderScript context is released on both the success and the fallback paths.
                if (rs != null)
                    rs.destroy();
            }
        }
        return new PhotoSizedBitmapDrawable(context.getResources(), bitmap, 0, null);
    }

    public void removeFiles(){
        Utils.removeFileFromUndo(uri);
    }

    private Bitmap scaleDownBitmap(Bitmap src, boolean recycleInputBitmap) {
        Bitmap result = null;
        try {
            float PREVIEW_SIZE_IMAGE_COLLAGE = 1000;
            // only scaled when both sides are larger than the preview size
            boolean need = (src.getWidth() > PREVIEW_SIZE_IMAGE_COLLAGE) && (src.getHeight() > PREVIEW_SIZE_IMAGE_COLLAGE);
            if (!need)
                return src;
            // The larger ratio brings the shorter side to 1000 and keeps the aspect ratio. For
            // example, 2000x3000 gives ratios 0.5 and 0.333, so the result is 1000x1500. A
            // 1200x800 image is returned unchanged.
            float scale1 = PREVIEW_SIZE_IMAGE_COLLAGE / src.getWidth();
            float scale2 = PREVIEW_SIZE_IMAGE_COLLAGE / src.getHeight();
            float scale = Math.max(scale1, scale2);
            result = Bitmap.createScaledBitmap(src, (int) (src.getWidth() * scale), (int) (src.getHeight() * scale), true);
            if (recycleInputBitmap && result != null && !result.isRecycled() && result != src)
                src.recycle();

        } catch (Throwable e) {
            // Any throwable, including running out of memory, returns the original bitmap.
            e.printStackTrace();
            return src;
        }
        return result;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setBlurPercent(double blurPercent) {
        this.blurPercent = blurPercent;
    }
}
