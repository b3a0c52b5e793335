/*
 * Contract for a drawing strategy that plugs into a PaintView: set up with a context, draw the
 * bitmap under a matrix, handle touches, react to configuration changes, and recycle when swapped
 * out.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

public interface PaintController {

    void init(Context context);

    void draw(Canvas canvas, Bitmap bitmap,Matrix matrix);

    boolean onTouchEvent(MotionEvent event, PaintView view);

    void onConfigurationChanged(Configuration newConfig);

    void recycle();
}
