/*
 * Image view that spins its drawable as a loading indicator. Each draw rotates the canvas by an
 * angle taken from the clock, then schedules another redraw, so the spin continues for as long as
 * the view keeps being drawn.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProgressBarResizable extends ImageView {

    private static final long REDRAW_DELAY = 100;
    private static final double DELAY = 1000;

    public ProgressBarResizable( Context context ) {
        super( context );
    }

    public ProgressBarResizable( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public ProgressBarResizable( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    @Override
    protected void onDraw( Canvas canvas ) {

        int width = getWidth();
        int height = getHeight();

        Matrix matrix = new Matrix();
        // One full turn per second: a clock value of 250 modulo 1000 gives 90 degrees, turning
        // about the view's center.
        matrix.postRotate((float) ((System.currentTimeMillis() * 1.0) % DELAY / DELAY * 360), width * 0.5f, height * 0.5f);
        canvas.save();
        canvas.concat( matrix );

        // Drawing errors are printed and dropped, so the canvas restore below still runs.
        try {
            if( getDrawable() != null && getDrawable() instanceof BitmapDrawable ) {
                ( (BitmapDrawable)getDrawable() ).setAntiAlias( true );
            }
            super.onDraw( canvas );
        } catch (Throwable e) {
            e.printStackTrace();
        }
        canvas.restore();

        // After 100 ms the view is invalidated, which gives about ten frames a second. Each draw
        // posts a new runnable.
        Handler handler = new Handler();
        handler.postDelayed( new RedrawRunnable(), REDRAW_DELAY );
    }

    class RedrawRunnable implements Runnable {

        @Override
        public void run() {
            invalidate();
            refreshDrawableState();
        }
    }
}
