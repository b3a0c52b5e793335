/*
 * Image view built on the ImageViewTouch zoom library that replaces the library's base matrix, so
 * the picture is scaled and centered inside the view's padded area. It also catches any throwable
 * raised while drawing.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImageViewTouchScaled extends ImageViewTouch {

    /*
     * Constructor
     */

    public ImageViewTouchScaled( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

	/*
     * OVERRIDE METHODs
	 */

    @Override
    public void getProperBaseMatrix( final Drawable bitmap, final Matrix matrix ) {

        // The fit is computed against the area inside the padding, using the drawable's intrinsic
        // size.
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = bitmap.getIntrinsicWidth();
        float h = bitmap.getIntrinsicHeight();

        matrix.reset();


        // An image that fits on both sides is scaled up by the tighter ratio and centered: a
        // 500x400 image in a 1000x800 area gets scale 2, fills the area exactly and has no offset.
        if ( w <= viewWidth && h <= viewHeight ){
            float scale = Math.min(viewWidth / w, viewHeight / h);
            new StringBuilder().append("scale: ").append(scale);
            matrix.postScale(scale, scale);
            matrix.postTranslate((viewWidth - scale * w) / 2F, (viewHeight - scale * h) / 2F);
        } else {

            // Otherwise each ratio is capped at 2 and the smaller one is used: a 2000x400 image in
            // a 1000x800 area gets scale 0.5, becomes 1000x200 and is shifted down by 300 to
            // center it.
            float scale = Math.min(Math.min(viewWidth / w, 2), Math.min(viewHeight / h, 2));
            new StringBuilder().append("scale: ").append(scale);
            matrix.postScale(scale, scale);
            matrix.postTranslate((viewWidth - scale * w) / 2F, (viewHeight - h * scale) / 2F);
        }
    }

    @Override
    public void onDraw( Canvas canvas ) {

        // Any throwable from the library's drawing is printed and dropped, so a failing frame
        // leaves the view blank instead of crashing.
        try {
            super.onDraw( canvas );
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }
}
