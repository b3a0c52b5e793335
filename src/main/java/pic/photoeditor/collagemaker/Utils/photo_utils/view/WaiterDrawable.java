/*
 * Drawable for a waiting indicator: a still background drawable and a spinning foreground
 * drawable, both centered in the bounds. Both are scaled so the diagonal of the larger content
 * fits, which keeps the rotated image inside at any angle. When its callback is a View, each draw
 * posts this drawable as a runnable that invalidates the view 100 ms later, which keeps the spin
 * going.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

public class WaiterDrawable extends Drawable implements Runnable {

    private static final double DELAY = 1000;
    private static final int REDRAW_DELAY = 100;

    /**
     * The foreground turns; the background does not. Either may be null, but getScale always reads
     * the foreground's size.
     */
    private Drawable drawable = null, drawableBg = null;

    public WaiterDrawable( Drawable drawable, Drawable drawableBg ) {
        super();
        this.drawable = drawable;
        this.drawableBg = drawableBg;
    }

    @Override
    public void draw( Canvas canvas ) {

        Rect b = getBounds();
        try {
            if( drawableBg != null && drawableBg instanceof BitmapDrawable ) {
                ( (BitmapDrawable)drawableBg ).setAntiAlias( true );
            }
            if( drawableBg != null ) {
                // The background is drawn first, unrotated, so the spinner appears on top of it.
                // Errors here are printed and skipped.
                drawableBg.setBounds( innerRect( b, drawableBg ) );
                drawableBg.draw( canvas );
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        int width = b.width();
        int height = b.height();

        Matrix matrix = new Matrix();
        // One turn per second, turning about half the bounds' width and height.
        matrix.postRotate( (float)( (System.currentTimeMillis() * 1.0) % DELAY / DELAY * 360 ), width * 0.5f, height * 0.5f );
        int saveCount = canvas.save();
        canvas.concat( matrix );

        try {
            if( drawable != null && drawable instanceof BitmapDrawable ) {
                ( (BitmapDrawable)drawable ).setAntiAlias( true );
            }
            if( drawable != null ) {
                drawable.setBounds(innerRect(b, drawable));
                drawable.draw( canvas );
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Restoring to the saved count undoes the rotation even when drawing the foreground
        // failed.
        canvas.restoreToCount( saveCount );

        // Redraws are scheduled only for a View callback, because run can invalidate nothing else.
        if( getCallback() instanceof View ) {
            Handler handler = new Handler();
            handler.postDelayed( this, REDRAW_DELAY );
        }
    }

    /**
     * Uses the diagonal of the larger content size, so the content fits at every rotation. For
     * 30x40 content the diagonal is 50; bounds of 25x100 give 0.5 across and 1 down, so the scale
     * is 0.5. Content is never scaled up.
     */
    private double getScale( Rect bounds ) {

        int width = bounds.width();
        int height = bounds.height();
        int contentWidth = drawable.getIntrinsicWidth();
        int contentHeight = drawable.getIntrinsicHeight();
        if( drawableBg != null ) {
            contentWidth = Math.max( contentWidth, drawableBg.getIntrinsicWidth() );
            contentHeight = Math.max( contentHeight, drawableBg.getIntrinsicHeight() );
        }
        double diag = Math.sqrt( contentWidth * contentWidth + contentHeight * contentHeight );
        double scaleX = 1;
        if( diag > width ) {
            scaleX = width / diag;
        }
        double scaleY = 1;
        if( diag > height ) {
            scaleY = height / diag;
        }
        return Math.min( scaleX, scaleY );
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Centers a rectangle of half the scaled size on each side of the bounds' center, using
     * integer division: a 30 px width at scale 0.5 becomes 15, so it extends 7 px each way.
     */
    private Rect innerRect( Rect b, Drawable drawable ) {

        int centerX = b.centerX();
        int centerY = b.centerY();
        int contentWidth = drawable.getIntrinsicWidth();
        int contentHeight = drawable.getIntrinsicHeight();
        double scale = getScale( b );
        int contentWidthScaled = (int)( contentWidth * scale ) / 2;
        int contentHeightScaled = (int)( contentHeight * scale ) / 2;

        return new Rect( centerX - contentWidthScaled, centerY - contentHeightScaled, centerX + contentWidthScaled, centerY + contentHeightScaled );
    }

    /**
     * Invalidating the view calls draw again, which posts the next run and continues the loop.
     */
    @Override
    public void run() {
        if( getCallback() instanceof View ) {
            ( (View)getCallback() ).invalidate();
        }
    }

    /**
     * Alpha is ignored.
     */
    @Override
    public void setAlpha( int alpha ) {

    }

    /**
     * Color filters are ignored.
     */
    @Override
    public void setColorFilter( ColorFilter cf ) {

    }
}
