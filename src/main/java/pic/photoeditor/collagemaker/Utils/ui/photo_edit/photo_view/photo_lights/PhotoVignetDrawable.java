/*
 * Draws a vignette frame by laying eight resource drawables (four corner squares and four edge
 * strips) over this drawable's bounds. Each piece gets the shared alpha and a Porter-Duff transfer
 * mode on its paint. The constructor loads the pieces once; if loading throws, it releases the
 * filter cache and the SVG map and asks for garbage collection, and draw then paints nothing.
 * createVignetBitmap renders the frame into a new ARGB bitmap no larger than 300 px per side,
 * using SRC mode. setAlpha and setBlendMode only store values, which take effect at the next draw.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import filters.FilterCache;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoVignetDrawable extends Drawable {
    /**
     * Stored by setAlpha and pushed to all eight pieces on every draw; it starts at 0, so nothing
     * is visible until setAlpha is called.
     */
    private int alpha;
    /**
     * Default transfer mode is SCREEN below API 11 and OVERLAY otherwise; it reaches only the
     * pieces that are BitmapDrawables.
     */
    private PorterDuff.Mode blendMode = Build.VERSION.SDK_INT < 11 ? PorterDuff.Mode.SCREEN : PorterDuff.Mode.OVERLAY;
    private Context context;
    private Drawable topLeft;
    private Drawable topRight;
    private Drawable bottomLeft;
    private Drawable bottomRight;
    private Drawable centerTop;
    private Drawable centerLeft;
    private Drawable centerRight;
    private Drawable centerBottom;

    public static Bitmap createVignetBitmap(Bitmap bitmapSrc, int alpha, Context context) {
        if (bitmapSrc == null) return null;
        int width = bitmapSrc.getWidth();
        int height = bitmapSrc.getHeight();
        if (width <= 0 || height <= 0) return null;
        // Shrinks so neither side exceeds 300 and never enlarges; for 1200x600, min(1, 0.5) = 0.5,
        // then min(0.5, 0.25) = 0.25, giving 300x150.
        float scale = Math.min(1.0f, 300.0f / height);
        scale = Math.min(scale, 300.0f / width);
        // Compound assignment truncates to int, so a very thin source can collapse to 0; for
        // 1000x3, scale is 0.3 and height becomes 0, which the next check turns into null.
        width *= scale;
        height *= scale;
        if (width <= 0 || height <= 0) return null;
        PhotoVignetDrawable vignetDrawable = new PhotoVignetDrawable(context);
        vignetDrawable.setAlpha(alpha);
        // SRC copies piece pixels as they are onto the transparent bitmap instead of blending with
        // it.
        vignetDrawable.setBlendMode(PorterDuff.Mode.SRC);

        // Bounds at the origin make shiftBounds add no offset here.
        vignetDrawable.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(vignetDrawable.getBounds().width(), vignetDrawable.getBounds().height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        vignetDrawable.draw(canvas);
        return bitmap;
    }

    public PhotoVignetDrawable(Context context) {
        this.context = context;
        try {
            centerBottom = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_bottom_center);
            centerLeft = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_left_center);
            centerRight = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_right_center);
            centerTop = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_top_center);

            bottomLeft = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_bottom_left);
            bottomRight = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_bottom_right);
            topLeft = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_top_left);
            topRight = context.getResources().getDrawable(R.drawable.edit_tool_lights_vignet_pattern_top_right);

        } catch (Throwable e) {
            e.printStackTrace();
            FilterCache.getInstance().release();
            PhotoSvgHash.getInstance().getMap().clear();
            System.gc();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // If any of the eight pieces failed to load, nothing is drawn.
            if (topLeft == null ||
                    topRight == null ||
                    bottomLeft == null ||
                    bottomRight == null ||
                    centerTop == null ||
                    centerLeft == null ||
                    centerRight == null ||
                    centerBottom == null)
                return;

            int width = getBounds().width();
            int height = getBounds().height();

            // corners are squares of half the shorter side
            int cornerSize = width / 2;
            if (width > height) {
                cornerSize = height / 2;
            }

            // Piece bounds are computed relative to (0,0) and moved afterwards by shiftBounds;
            // they are reset on every draw, so the shift is never applied twice.
            topLeft.setBounds(0, 0, cornerSize, cornerSize);
            topRight.setBounds(width - cornerSize, 0, width, cornerSize);
            bottomLeft.setBounds(0, height - cornerSize, cornerSize, height);
            bottomRight.setBounds(width - cornerSize, height - cornerSize, width, height);

            centerTop.setBounds(cornerSize, 0, width - cornerSize, cornerSize);
            centerLeft.setBounds(0, cornerSize, cornerSize, height - cornerSize);
            centerRight.setBounds(width - cornerSize, cornerSize, width, height - cornerSize);
            centerBottom.setBounds(cornerSize, height - cornerSize, width - cornerSize, height);

            shiftBounds(topLeft);
            shiftBounds(topRight);
            shiftBounds(bottomLeft);
            shiftBounds(bottomRight);
            shiftBounds(centerTop);
            shiftBounds(centerLeft);
            shiftBounds(centerRight);
            shiftBounds(centerBottom);

            topLeft.setAlpha(alpha);
            topRight.setAlpha(alpha);
            bottomLeft.setAlpha(alpha);
            bottomRight.setAlpha(alpha);
            centerTop.setAlpha(alpha);
            centerLeft.setAlpha(alpha);
            centerRight.setAlpha(alpha);
            centerBottom.setAlpha(alpha);

            // Only BitmapDrawable pieces receive the mode; other drawable types keep their own
            // paint settings.
            setBlendMode(topLeft);
            setBlendMode(topRight);
            setBlendMode(bottomLeft);
            setBlendMode(bottomRight);
            setBlendMode(centerTop);
            setBlendMode(centerLeft);
            setBlendMode(centerRight);
            setBlendMode(centerBottom);

            topLeft.draw(canvas);
            topRight.draw(canvas);
            bottomLeft.draw(canvas);
            bottomRight.draw(canvas);
            centerTop.draw(canvas);
            centerLeft.draw(canvas);
            centerRight.draw(canvas);
            centerBottom.draw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Color filters are ignored.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * A new Xfermode is created from the current blendMode on each call, so a mode change shows up
     * on the next draw.
     */
    private void setBlendMode(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getPaint().setXfermode(new PorterDuffXfermode(blendMode));
        }
    }

    public void setBlendMode(PorterDuff.Mode blendMode) {
        this.blendMode = blendMode;
    }

    /**
     * Moves a piece by the left/top of this drawable's bounds so the frame follows bounds that do
     * not start at the origin.
     */
    private void shiftBounds(Drawable d) {
        int shiftY = getBounds().top;
        int shiftX = getBounds().left;
        d.setBounds(d.getBounds().left + shiftX, d.getBounds().top + shiftY,
                d.getBounds().right + shiftX, d.getBounds().bottom + shiftY);
    }
}
