/*
 * Builds a dstWidth by dstHeight bitmap from a BitmapRegionDecoder without decoding the whole
 * source at once. decode splits the source into a grid of overlapping tiles the size of a preview
 * bitmap, and drawPart decodes each tile into that one shared buffer and draws it, scaled, onto
 * the output canvas. The buffer is recycled once the grid is done. getBitmapSize and
 * tryLoadFullBitmap are separate stream helpers for reading bounds or decoding at full size.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.bitmap;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a large image region by region and draws the parts, scaled, into a
 * bitmap of the requested size.
 */

public class BitmapDecoder {
    /**
     * The output, the preview buffer and every decoded region use this one config, so reuse
     * through inBitmap in drawPart sees matching formats.
     */
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Set by drawPart to the number of pixels the last tile crossing the right or bottom edge was
     * pulled back.
     */
    private int shiftX;
    private int shiftY;
    private Context context;

    public BitmapDecoder(Context context) {
        this.context = context;
    }

    @TargetApi(10)
    public Bitmap decode(BitmapRegionDecoder srcImg, int dstWidth, int dstHeight, float previewScale) throws IOException, OutOfMemoryError {
        try {
            // The whole output is allocated before any tile is drawn; an OutOfMemoryError from
            // either allocation or from any tile is rethrown to the caller.
            Bitmap largeBitmap = Bitmap.createBitmap(dstWidth, dstHeight, BITMAP_CONFIG);

            int previewWidth = Math.round(dstWidth * previewScale);
            int previewHeight = Math.round(dstHeight * previewScale);

            Bitmap previewBitmap = Bitmap.createBitmap(previewWidth, previewHeight, BITMAP_CONFIG);

            int originalWidth = srcImg.getWidth();
            int originalHeight = srcImg.getHeight();
        /* drawing the parts */
            int overlap = Math.min(
                    Math.max(originalWidth / largeBitmap.getWidth(), originalHeight / largeBitmap.getHeight()) * 2,
                    Math.min(previewWidth, previewHeight) / 4);
            // Overlap is twice the whole-number source-to-output ratio, capped at a quarter of the
            // smaller preview side, and each tile advances by the preview size minus both
            // overlaps. Example: a 4000x3000 source, a 1000x750 output and scale 0.5 give a
            // 500x375 preview, overlap min(8, 93)=8, steps 484 and 359, and counts ceil(8.26)=9
            // and ceil(8.36)=9. The cap keeps the step at least half a preview side, so it stays
            // positive.
            int xCount = (int) Math.ceil(originalWidth * 1f / (previewWidth - 2 * overlap));
            int yCount = (int) Math.ceil(originalHeight * 1f / (previewHeight - 2 * overlap));

            // Both loops run up to the count inclusive, so the example draws 10x10 tiles; drawPart
            // pulls any tile that reaches past the right or bottom edge back inside.
            for (int x = 0; x <= xCount; x++) {
                for (int y = 0; y <= yCount; y++) {
                    drawPart(largeBitmap, previewBitmap, srcImg,
                            x * (previewWidth - 2 * overlap), y * (previewHeight - 2 * overlap),
                            overlap);
                }
            }
        /* recycle the bitmap */
            recycleBitmap(previewBitmap);
            return largeBitmap;
        } catch (final OutOfMemoryError e) {
            recycleBitmap(null);
            recycleBitmap(null);
            throw e;
        }
    }

    /**
     * Gets the size of the image, the width is {@link android.graphics.Rect#right}, and the height is
     * {@link android.graphics.Rect#bottom}
     *
     * @param inputStream The stream used to decode bitmap
     * @return The size of the bitmap
     * @throws FileNotFoundException
     */
    public Rect getBitmapSize(InputStream inputStream) throws FileNotFoundException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // With inJustDecodeBounds the decode fills only outWidth and outHeight and returns null,
        // which recycleBitmap accepts; the stream is consumed in the process.
        recycleBitmap(BitmapFactory.decodeStream(inputStream, null, opts));

        return new Rect(0, 0, opts.outWidth, opts.outHeight);
    }


    /**
     * Decodes one region of the source image into inBitmap and draws it, scaled, onto outBitmap.
     */
    @TargetApi(10)
    private void drawPart(Bitmap outBitmap, Bitmap inBitmap, BitmapRegionDecoder srcImg, int xStart, int yStart, int overlap) {
        int originalWidth = srcImg.getWidth();
        int originalHeight = srcImg.getHeight();
        int destImgWidth = inBitmap.getWidth();
        int destImgHeight = inBitmap.getHeight();
        int dstWidth = outBitmap.getWidth();
        int dstHeight = outBitmap.getHeight();
        boolean left = false;
        boolean top = false;
        boolean right = false;
        boolean bottom = false;

        Rect rect = new Rect(xStart, yStart, xStart + destImgWidth, yStart + destImgHeight);

        // A start at or before the origin is moved to 0, keeping the region's size, and marks the
        // tile as touching that border; these flags later decide which sides lose overlap pixels.
        if (rect.left <= 0) {
            left = true;
            rect.right -= rect.left;
            rect.left = 0;
        }
        if (rect.top <= 0) {
            top = true;
            rect.bottom -= rect.top;
            rect.top = 0;
        }
        // A region crossing the right edge is shifted left by the excess instead of cropped, so
        // its width still matches the buffer. Example: width 4000, xStart 3872 and a 500-wide
        // buffer give right 4372, a shift of 372 and the region 3500..4000.
        if (rect.right >= originalWidth) {
            right = true;
            shiftX = rect.right - originalWidth;

            rect.right -= shiftX;
            rect.left -= shiftX;
        }
        if (rect.bottom >= originalHeight) {
            bottom = true;
            shiftY = rect.bottom - originalHeight;

            rect.bottom -= shiftY;
            rect.top -= shiftY;
        }

        Bitmap bitmap = inBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Below API 11 region decoding cannot reuse a bitmap, so the buffer is released; from 11
        // on, inBitmap lets decodeRegion write into the shared preview buffer.
        if (Build.VERSION.SDK_INT < 11) {
            inBitmap.recycle();
        } else {
            options.inBitmap = inBitmap;
        }
        options.inPreferredConfig = BITMAP_CONFIG;

        try {
            // A region the decoder rejects is logged and skipped, leaving that area of the output
            // as it was.
            bitmap = srcImg.decodeRegion(rect, options);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }

        Canvas canvas = new Canvas(outBitmap);
        Rect srcRect = new Rect(0, 0, destImgWidth, destImgHeight);

        srcRect.top += top ? overlap : 0;
        srcRect.left += left ? overlap : 0;
        srcRect.right -= right ? overlap : 0;
        srcRect.bottom -= bottom ? overlap : 0;

        // wr and hr map source pixels to output pixels: srcRect is relative to the region, so
        // adding the region origin gives source coordinates, which are then scaled. In the example
        // wr is 0.25, so the right-edge tile spans 3500..3992 and lands at output x 875..998.
        float wr = dstWidth * 1f / originalWidth;
        float hr = dstHeight * 1f / originalHeight;

        RectF dstRect = new RectF((rect.left + srcRect.left) * wr,
                (rect.top + srcRect.top) * hr,
                (rect.left + srcRect.right) * wr,
                (rect.top + srcRect.bottom) * hr);

        // Filtering, anti-aliasing and dithering smooth the scaled drawing of each tile.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    /**
     * Skips null and already-recycled bitmaps, so callers may pass the result of a decode that
     * returned nothing.
     */
    private void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * Decodes the whole stream at full size; returns null when memory runs out.
     */
    public Bitmap tryLoadFullBitmap(InputStream inputStream) throws FileNotFoundException {

        // Stays null when the decode yields no bitmap or runs out of memory; the OutOfMemoryError
        // is swallowed, so callers must check for null rather than catch it.
        Bitmap bmp = null;

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 1 decodes every pixel, at full resolution.
            opts.inSampleSize = 1;
            opts.inPreferredConfig = BITMAP_CONFIG;
            bmp = BitmapFactory.decodeStream(inputStream, null, opts);

        } catch (OutOfMemoryError e) {

        }

        return bmp;
    }
}
