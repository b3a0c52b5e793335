/*
 * Decodes image files into bitmaps that are downsampled toward a requested size and turned to
 * match their EXIF orientation, and crops them to centered squares. Most loaders end in the
 * six-argument loadImageCropped. In that method a crop rectangle is given in the units of a frame
 * rectangle; both are rotated into the stored pixel orientation, scaled to the file's pixel size,
 * and decoded as a region with a sample size that is doubled whenever memory runs out. Rotation
 * helpers recycle the source bitmap whenever they return a new one, so callers must stop using the
 * bitmap they passed in.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static final int DEFAULT_IMAGE_HEIGHT = 800;
    public static final int DEFAULT_IMAGE_WIDTH = 800;
    public static final boolean IS_QUALITY_PREFER = true;
    private static final Config BITMAP_CONFIG;

    static {
        // This ARGB_8888 config is the preferred config for every decode in this class.
        BITMAP_CONFIG = Config.ARGB_8888;
    }

    public BitmapUtils() {
    }

    /**
     * Walks view trees recursively. An ImageView holding a BitmapDrawable is detached from its
     * bitmap before the bitmap is recycled, so the view never draws a recycled bitmap; other
     * drawables are left alone.
     */
    public static void clearView(View view) {
        if (view != null) {
            BitmapDrawable bitmapDrawable;
            Bitmap bitmap;
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    bitmapDrawable = (BitmapDrawable) drawable;
                    bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        imageView.setImageDrawable((Drawable) null);
                        bitmap.recycle();
                    }

                    return;
                }
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int count = viewGroup.getChildCount();

                for (int i = 0; i < count; ++i) {
                    View view2 = viewGroup.getChildAt(i);
                    clearView(view2);
                }
            }

        }
    }

    /**
     * Replaces the file with its largest centered square, saved as JPEG at quality 100. For
     * example, a 4000x3000 file keeps the pixels from 500,0 to 3500,3000.
     */
    public static void cropImage(String filePath) {
        try {
            Options options = new Options();
            options.inPreferredConfig = BITMAP_CONFIG;
            // This first pass reads only the dimensions, which getCropRect needs before any pixels
            // are decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            Rect nRect = getCropRect(options.outWidth, options.outHeight);
            options.inPurgeable = true;
            options.inJustDecodeBounds = false;
            BitmapRegionDecoder nBitmapRegionDecoder = BitmapRegionDecoder.newInstance(filePath, false);
            Bitmap croppedBitmap = nBitmapRegionDecoder.decodeRegion(nRect, options);
            FileOutputStream out = new FileOutputStream(filePath);
            croppedBitmap.compress(CompressFormat.JPEG, 100, out);
            out.close();
            nBitmapRegionDecoder.recycle();
            croppedBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static final Rect getBitmapSize(String filePath) {
        try {
            Options mOptions = new Options();
            mOptions.inPreferredConfig = BITMAP_CONFIG;
            mOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, mOptions);
            // Only a thrown error gives null; a file the decoder cannot read still produces a Rect
            // built from outWidth and outHeight.
            return new Rect(0, 0, mOptions.outWidth, mOptions.outHeight);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Builds the largest centered square. For 301x200 the side is 200, left is 101/2=50 and right
     * is 501/2=250, so integer division still keeps the width at 200.
     */
    public static Rect getCropRect(int width, int height) {
        int wh = Math.min(width, height);
        Rect retCropSize = new Rect();
        if (width > height) {
            retCropSize.top = 0;
            retCropSize.left = (width - wh) / 2;
            retCropSize.bottom = height;
            retCropSize.right = (width + wh) / 2;
        } else {
            retCropSize.top = (height - wh) / 2;
            retCropSize.left = 0;
            retCropSize.bottom = (height + wh) / 2;
            retCropSize.right = width;
        }

        return retCropSize;
    }

    public static Rect getCropRect(Rect rect) {
        int width = rect.width();
        int height = rect.height();
        Rect nRect = getCropRect(width, height);
        // Shifts the square into the input's coordinates. For example, Rect(10,20,310,220) gives
        // 50,0,250,200, which becomes 60,20,260,220.
        nRect.bottom += rect.top;
        nRect.top += rect.top;
        nRect.left += rect.left;
        nRect.right += rect.left;
        return nRect;
    }

    /**
     * Float form of the square crop. Unlike the Rect overload, the result is relative to 0,0 and
     * not to the input's origin.
     */
    public static RectF getCropRect(RectF rect) {
        float width = rect.width();
        float height = rect.height();
        float mWidth = Math.min(width, height);
        RectF nRect = new RectF();
        if (width > height) {
            nRect.top = 0.0F;
            nRect.left = (width - mWidth) / 2.0F;
            nRect.bottom = height;
            nRect.right = (width + mWidth) / 2.0F;
        } else {
            nRect.top = (height - mWidth) / 2.0F;
            nRect.left = 0.0F;
            nRect.bottom = (height + mWidth) / 2.0F;
            nRect.right = width;
        }

        return nRect;
    }

    public static final boolean isBitmapContains(String filePath, int width, int height) {
        Rect nRect = getBitmapSize(filePath);
        // A null size (decode failure) counts as too small.
        return nRect != null && nRect.width() >= width && nRect.height() >= height;
    }

    public static Bitmap loadImage(String filePath) {
        return loadImage(filePath, 800, 800);
    }

    public static Bitmap loadImage(String filePath, boolean isCentered) {
        // Asks for a collection before decoding to leave room for the new bitmap.
        System.gc();
        return isCentered ? loadImageCropped(filePath) : loadImage(filePath);
    }

    /**
     * Crop and frame are the same unit rect, so the whole image is decoded, sampled toward
     * the requested size.
     */
    public static Bitmap loadImage(String filePath, int reqWidth, int reqHeight) {
        return loadImageCropped(filePath, new RectF(0.0F, 0.0F, 1.0F, 1.0F), new RectF(0.0F, 0.0F, 1.0F, 1.0F), reqWidth, reqHeight);
    }

    public static Bitmap loadImageCropped(String filePath) {
        Options mOptions = new Options();
        mOptions.inPreferredConfig = BITMAP_CONFIG;
        mOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, mOptions);

        int orientation = 1;

        try {
            ExifInterface exif = new ExifInterface(filePath);
            orientation = exif.getAttributeInt("Orientation", 1);
        } catch (Throwable ignored) {
        }

        int width = mOptions.outWidth;
        int height = mOptions.outHeight;

        // EXIF 6 and 8 are quarter turns, so width and height swap and the square is chosen in
        // displayed orientation. For example, a 4000x3000 file with orientation 6 gives a frame of
        // 3000x4000 and a crop of 0,500,3000,3500.
        if(orientation == 6 || orientation == 8) {
            width = mOptions.outHeight;
            height = mOptions.outWidth;
        }

        Rect cropRect = getCropRect(width, height);
        return loadImageCropped(filePath, new RectF((float)cropRect.left, (float)cropRect.top, (float)cropRect.right, (float)cropRect.bottom), new RectF(0.0F, 0.0F, (float)width, (float)height));
    }

    public static Bitmap loadImageCropped(String filePath, RectF cropRect, RectF rect) {
        return loadImageCropped(filePath, cropRect, rect, 800, 800);
    }

    public static Bitmap loadImageCropped(String filePath, RectF cropRect, RectF rect, int reqWidth, int reqHeight) {
        return loadImageCropped(filePath, cropRect, rect, reqWidth, reqHeight, false);
    }

    /**
     * cropRect is read in the units of rect, the frame. reqWidth and reqHeight only steer the
     * sample size; they do not set the exact output size. isQuality picks smartRound, which yields
     * a coarser sample size. IOException gives null, and decode failures give a 1x1 bitmap.
     */
    public static Bitmap loadImageCropped(String filePath, RectF cropRect, RectF rect, int reqWidth, int reqHeight, boolean isQuality) {
        try {
            Options nOptions;
            // A crop that is not inside the frame is replaced by the frame's centered square,
            // measured from 0,0.
            if (!rect.contains(cropRect)) {
                Rect nRect = getCropRect((int)rect.width(), (int)rect.height());
                cropRect = new RectF((float)nRect.left, (float)nRect.top, (float)nRect.right, (float)nRect.bottom);
            }

            // The crop is rotated before the frame, because the frame's own rotation changes the
            // width that rotateRectByExif uses.
            cropRect = rotateRectByExif(filePath, cropRect, rect);
            rect = rotateRectByExif(filePath, rect, rect);
            // Subtracting the smaller origin makes the crop relative to a frame that does not
            // start at 0,0.
            float tw = Math.min(cropRect.left, rect.left);
            float th = Math.min(cropRect.top, rect.top);
            cropRect.left -= tw;
            cropRect.right -= tw;
            cropRect.top -= th;
            cropRect.bottom -= th;
            nOptions = new Options();
            nOptions.inPreferredConfig = BITMAP_CONFIG;
            nOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, nOptions);
            // Bounds are those of the stored pixels, which match the frame only after its
            // rotation. For example, unit rects on a 4000x3000 file give scales of 4000 and 3000
            // and the region 0,0,4000,3000.
            float scaleW = (float)nOptions.outWidth / rect.width();
            float scaleH = (float)nOptions.outHeight / rect.height();
            Rect n2Rect = new Rect();
            n2Rect.left = Math.round(cropRect.left * scaleW);
            n2Rect.right = Math.round(cropRect.right * scaleW);
            n2Rect.top = Math.round(cropRect.top * scaleH);
            n2Rect.bottom = Math.round(cropRect.bottom * scaleH);
            nOptions.inJustDecodeBounds = false;
            nOptions.inPurgeable = true;


            // For a 4000x3000 region with an 800x800 request: round(5.0)=5 and round(3.75)=4, so
            // the sample size is 5. The smartRound path below gives max(6,4)=6.
            nOptions.inSampleSize = Math.max((int)Math.round(1.0D * (double)n2Rect.width() / (double)reqWidth), (int)Math.round((double)(1 * n2Rect.height()) / (double)reqHeight));
            if (isQuality) {
                nOptions.inSampleSize = Math.max(smartRound((double)(1 * n2Rect.width()) / (double)reqWidth), smartRound((double)(1 * n2Rect.height()) / (double)reqHeight));
            }

            // Keeps the value at least 1, since a region under half the requested size rounds to
            // 0.
            nOptions.inSampleSize = Math.max(1, nOptions.inSampleSize);
            BitmapRegionDecoder nBitmapRegionDecoder = BitmapRegionDecoder.newInstance(filePath, false);

            Bitmap bt;
            int sampleSize = nOptions.inSampleSize;

            // Retry with a coarser sample size while memory runs out
            while(sampleSize <= 64) {
                try {
                    nOptions.inSampleSize = sampleSize;
                    bt = nBitmapRegionDecoder.decodeRegion(n2Rect, nOptions);
                    // The decoder is released before rotation, because the returned bitmap no
                    // longer needs it.
                    nBitmapRegionDecoder.recycle();
                    bt = rotateByExif(filePath, bt);
                    return bt;
                } catch (OutOfMemoryError outOfMemoryError) {
                    System.gc();
                    sampleSize *= 2;
                } catch (Throwable ignored) {
                    break;
                }
            }

            // A 1x1 bitmap is returned instead of null when memory runs out at every tried sample
            // size or the region cannot be decoded.
            nBitmapRegionDecoder.recycle();
            return Bitmap.createBitmap(1, 1, Config.ARGB_8888);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tries sample sizes 1, 2, 3 up to 49 until a decode and EXIF rotation succeed without running
     * out of memory. This returns the largest bitmap that fits, and it is mutable when no rotation
     * was applied. A file that decodes to null goes through every size and ends with null.
     */
    public static Bitmap loadImageMaxSize(String filePath) {
        for(int i = 1; i < 50; ++i) {
            Bitmap originalBitmap = null;

            Bitmap checkBitmap;
            try {
                Options source = new Options();
                source.inPreferredConfig = BITMAP_CONFIG;
                source.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, source);
                source.inSampleSize = i;
                source.inSampleSize = Math.max(1, source.inSampleSize);
                source.inJustDecodeBounds = false;
                source.inPurgeable = true;
                source.inMutable = true;
                originalBitmap = BitmapFactory.decodeFile(filePath, source);
                checkBitmap = rotateByExif(filePath, originalBitmap);
            } catch (OutOfMemoryError e) {
                checkBitmap = null;
                e.printStackTrace();
            }

            // Recycles the decoded bitmap only when rotation returned a different one that is not
            // already recycled; rotateBitmap has usually recycled it already.
            if (originalBitmap != checkBitmap && originalBitmap != null && !originalBitmap.isRecycled()) {
                originalBitmap.recycle();
            }

            if (checkBitmap != null && !checkBitmap.isRecycled()) {
                return checkBitmap;
            }
        }

        return null;
    }

    public static Bitmap loadImageNoCrop(String filePath) {
        try {
            Options source = new Options();
            source.inPreferredConfig = BITMAP_CONFIG;
            source.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, source);
            // Integer division sets the sample size. For example, 4000x3000 gives max(5,3)=5, and
            // anything under 800 on both sides gives 0, which the next line lifts to 1.
            source.inSampleSize = Math.max(source.outWidth / 800, source.outHeight / 800);
            source.inSampleSize = Math.max(1, source.inSampleSize);
            source.inJustDecodeBounds = false;
            source.inPurgeable = true;
            Bitmap originalBitmap = BitmapFactory.decodeFile(filePath, source);
            Bitmap checkBitmap = rotateByExif(filePath, originalBitmap);
            if (originalBitmap != checkBitmap && originalBitmap != null && !originalBitmap.isRecycled()) {
                originalBitmap.recycle();
            }

            return checkBitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            return Bitmap.createBitmap(1, 1, Config.ARGB_8888);
        }
    }

    /**
     * Scales by scaleX and scaleY, after rotating around the origin; createBitmap moves the result
     * back into view. Every caller passes 1,1. Filtering is off, so pixels are copied without
     * smoothing.
     */
    private static Bitmap rotateBitmap(Bitmap source, int degress, int scaleX, int scaleY) {
        Matrix matrix = new Matrix();
        matrix.preScale((float)scaleX, (float)scaleY);
        matrix.preRotate((float)degress);
        if (source.getWidth() > 0) {
            source.getHeight();
        }

        Bitmap checkBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
        // createBitmap can return the same object when the matrix changes nothing, and that object
        // must not be recycled.
        if (source != checkBitmap) {
            source.recycle();
        }

        return checkBitmap;
    }

    /**
     * Rotation runs out of memory before the source is recycled, so that error returns the
     * unrotated source.
     */
    private static Bitmap rotateByExif(String filePath, Bitmap source) {
        try {
            ExifInterface checkOrientation = new ExifInterface(filePath);
            int orientation = checkOrientation.getAttributeInt("Orientation", 1);
            // EXIF 6 turns 90 degrees, 3 turns 180, 8 turns 270; other
            // values and any failure return source unchanged.
            return orientation == 6 ? rotateBitmap(source, 90, 1, 1) : (orientation == 3 ? rotateBitmap(source, 180, 1, 1) : (orientation == 8 ? rotateBitmap(source, 270, 1, 1) : source));
        } catch (Throwable e) {
            return source;
        }
    }

    /**
     * Maps a rectangle from displayed orientation into stored orientation within the frame rect.
     * Orientations other than 6 and 8, and any failure, return cropRect unchanged.
     */
    private static RectF rotateRectByExif(String filePath, RectF cropRect, RectF rect) {
        try {
            ExifInterface checkOrientation = new ExifInterface(filePath);
            int orientation = checkOrientation.getAttributeInt("Orientation", 1);
            RectF bRect;
            float tt;
            float tl;
            if (orientation == 6) {
                bRect = new RectF();
                bRect.left = cropRect.top;
                bRect.top = cropRect.left;
                bRect.right = cropRect.bottom;
                bRect.bottom = cropRect.right;
                // Orientation 6 transposes, then flips vertically across the frame width. For
                // example, crop 0,500,3000,3500 in a 3000-wide frame becomes 500,0,3500,3000.
                tt = Math.min(rect.width() - bRect.top, rect.width() - bRect.bottom);
                tl = Math.max(rect.width() - bRect.top, rect.width() - bRect.bottom);
                bRect.top = tt;
                bRect.bottom = tl;
                return bRect;
            }

            if (orientation == 8) {
                bRect = new RectF();
                bRect.left = cropRect.top;
                bRect.top = cropRect.left;
                bRect.right = cropRect.bottom;
                bRect.bottom = cropRect.right;
                // Orientation 8 transposes, then flips horizontally across the frame height.
                tt = Math.min(rect.height() - bRect.left, rect.height() - bRect.right);
                tl = Math.max(rect.height() - bRect.left, rect.height() - bRect.right);
                bRect.left = tt;
                bRect.right = tl;
                return bRect;
            }
        } catch (Throwable ignored) {
        }

        return cropRect;
    }

    /**
     * Returns floor plus one, so 3.75 becomes 4 and 5.0 becomes 6.
     */
    private static final int smartRound(double target) {
        int ret = (int)Math.floor(target);
        return ret + 1;
    }
}
