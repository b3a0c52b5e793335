/*
 * Touch listener that returns the same fixed answer for every event: true consumes all touches,
 * false lets them pass on.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.view.MotionEvent;
import android.view.View;

public class SimpleOnTouchListener implements View.OnTouchListener {

    private boolean result = false;

    public SimpleOnTouchListener( boolean result ) {
        this.result = result;
    }

    @Override
    public boolean onTouch( View v, MotionEvent event ) {
        return result;
    }
}
