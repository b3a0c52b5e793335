/*
 * Blurs Android bitmaps on the CPU with a stack blur and picks the blur radius from the image
 * size. getBlurSize turns a fraction of the shorter side into a radius. blurUnSafe does the work
 * on a mutable copy of the input, and blur wraps it so that any Throwable hands back the input
 * bitmap. BlurTask runs the same blur off the UI thread on a half-size copy, sized by
 * BLUR_PERCENT. Inside blurUnSafe the horizontal pass fills per-channel arrays that the vertical
 * pass then reads, so the two passes must run in that order.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

public class PhotoBlur {
    /**
     * Fraction of the shorter side that BlurTask uses as the radius; a 400x300 half-size image
     * gets 300 * 0.0175 = 5.25, truncated to 5.
     */
    public static final float BLUR_PERCENT = 0.0175f;

    /**
     * Multiplies the fraction by the shorter side and truncates, with a floor of 2; a 100x100
     * bitmap at 0.0175 gives 1.75, which truncates to 1 and is raised to 2.
     */
    public static int getBlurSize(Bitmap bitmap, double percent) {
        percent *= Math.min(bitmap.getWidth(), bitmap.getHeight());
        int size = (int) percent;
        if (size < 2) {
            size = 2;
        }

        return size;
    }

    /**
     * Returns the blurred copy, or the same input bitmap when blurUnSafe throws, in which case the
     * error is only printed. A radius of zero or less yields null, because blurUnSafe returns null
     * without throwing.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        try {
            bitmap = blurUnSafe(bitmap, radius);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static Bitmap blurUnSafePercent(Bitmap bitmap, double percent) {
        return blurUnSafe(bitmap, getBlurSize(bitmap, percent));
    }

    // Stack blur: a horizontal pass into separate channel arrays, then a vertical pass back into the pixels.
    public static Bitmap blurUnSafe(Bitmap source, int radius) {
        // A bitmap that reports no config is copied as ARGB_8888; only the mutable copy made here
        // is written, never the source.
        Bitmap.Config config = source.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        Bitmap bitmap = source.copy(config, true);
        // The copy is made before this check, so a radius of zero or less returns null rather than
        // an unblurred image.
        if (radius <= 0) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMax = width - 1;
        int heightMax = height - 1;
        // The window holds 2 * radius + 1 samples.
        int div = radius + radius + 1;
        int[] reds = new int[pixels.length];
        int[] greens = new int[pixels.length];
        int[] blues = new int[pixels.length];
        // Caches the clamped index of the sample entering the window, per column in the first pass
        // and per row in the second; it is sized for the longer side so both uses fit.
        int[] vmin = new int[Math.max(width, height)];
        // divSum becomes (radius + 1) squared, the total of the triangular weights; radius 3 gives
        // weights 1,2,3,4,3,2,1, which sum to 16.
        int divSum = div + 1 >> 1;
        divSum *= divSum;
        // Lookup table from a weighted channel sum to its average; the largest sum, 255 * divSum,
        // stays below divSum * 256, so dv[sum] stays in range.
        int[] dv = new int[divSum * 256];

        for (int i = 0; i < dv.length; ++i) {
            dv[i] = i / divSum;
        }

        // Circular buffer of the RGB samples currently in the window, reused by both passes.
        int[][] stack = new int[div][3];
        int r1 = radius + 1;

        int yi = 0;
        int yw = 0;

        for (int y = 0; y < height; ++y) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;

            // Primes the window for this row. Samples left of column 0 repeat column 0 and samples
            // past the right edge repeat the last column, each weighted by radius + 1 minus its
            // distance. Offsets up to 0 go into the outgoing sums and positive offsets into the
            // incoming sums.
            for (int i = -radius; i <= radius; ++i) {
                int pixel = pixels[yi + Math.min(widthMax, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                sir[0] = (pixel & 0xff0000) >> 16;
                sir[1] = (pixel & 0x00ff00) >> 8;
                sir[2] = pixel & 0x0000ff;
                int rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }

            int stackPointer = radius;

            // Each step writes the averaged pixel and slides the window one column. The leftmost
            // sample leaves the out-sum, the new right sample is loaded into its stack slot and
            // added to the in-sum, and the slot that becomes the center moves from the in-sum to
            // the out-sum.
            for (int x = 0; x < width; ++x) {
                reds[yi] = dv[rsum];
                greens[yi] = dv[gsum];
                blues[yi] = dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[(stackPointer - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                // Filled only on the first row, because the clamped column index is the same for
                // every row.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, widthMax);
                }

                int pixel = pixels[yw + vmin[x]];
                sir[0] = (pixel & 0xff0000) >> 16;
                sir[1] = (pixel & 0x00ff00) >> 8;
                sir[2] = pixel & 0x0000ff;
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer % div];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                ++yi;
            }

            yw += width;
        }

        // Vertical pass over the horizontal results, using the same sliding window but reading
        // from the channel arrays instead of the packed pixels.
        for (int x = 0; x < width; ++x) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            // yp starts radius rows above the top and is clamped to 0 when read, so rows above the
            // image repeat row 0.
            int yp = -radius * width;

            for (int i = -radius; i <= radius; ++i) {
                int offset = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = reds[offset];
                sir[1] = greens[offset];
                sir[2] = blues[offset];
                int rbs = r1 - Math.abs(i);
                rsum += reds[offset] * rbs;
                gsum += greens[offset] * rbs;
                bsum += blues[offset] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }

                // Stops advancing at the last row, so in short images the remaining window samples
                // repeat that row; with height 3 and radius 3 the rows read are 0,0,0,0,1,2,2.
                if (i < heightMax) {
                    yp += width;
                }
            }

            int index = x;
            int stackPointer = radius;

            for (int y = 0; y < height; ++y) {
                // Keep the source alpha, replace the color channels
                pixels[index] = pixels[index] & 0xff000000 | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[(stackPointer - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (x == 0) {
                    // Filled once, on the first column, as row offsets (row times width) clamped
                    // to the last row.
                    vmin[y] = Math.min(y + r1, heightMax) * width;
                }

                int p = vmin[y] + x;
                sir[0] = reds[p];
                sir[1] = greens[p];
                sir[2] = blues[p];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                index += width;
            }
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Background task that halves the first bitmap's width and height with filtering and blurs
     * that copy with a radius from BLUR_PERCENT. If the task is already cancelled when
     * doInBackground runs, it returns null without scaling.
     */
    public static class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            if (this.isCancelled()) {
                return null;
            } else {
                Bitmap bitmap = bitmaps[0];
                Matrix matrix = new Matrix();
                matrix.preScale(0.5F, 0.5F);
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                return PhotoBlur.blur(scaled, PhotoBlur.getBlurSize(scaled, BLUR_PERCENT));
            }
        }
    }
}
