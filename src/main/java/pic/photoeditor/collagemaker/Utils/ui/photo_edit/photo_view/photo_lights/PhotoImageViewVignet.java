/*
 * Draws an optional vignette drawable over the displayed image, in the image's own coordinates.
 * Software layer rendering is requested at construction, and onDraw applies the image matrix and
 * sizes the vignette to the image drawable's bounds, so the vignette follows any scaling of the
 * picture.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PhotoImageViewVignet extends ImageView {

    private PhotoVignetDrawable vignetDrawable;

    public PhotoImageViewVignet(Context context) {
        super(context);
        init();
    }

    public PhotoImageViewVignet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoImageViewVignet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PhotoVignetDrawable getVignetDrawable() {
        return vignetDrawable;
    }

    /**
     * A failure to set the layer is logged, and the view keeps its default layer.
     */
    private void init() {
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * With no image drawable, getDrawable() returns null; the exception that follows is caught and
     * logged and the vignette is skipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            if (vignetDrawable != null) {
                canvas.save();
                canvas.concat(getImageMatrix());
                vignetDrawable.setBounds(getDrawable().getBounds());
                vignetDrawable.draw(canvas);
                canvas.restore();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not invalidate; a redraw must be requested separately before the change appears.
     */
    public void setVignetDrawable(PhotoVignetDrawable vignetDrawable) {
        this.vignetDrawable = vignetDrawable;
    }
}
