/*
 * Draws a magnifier loupe for finger painting, shifted 45 dp down. It draws only when the attached
 * paint view holds a live bitmap, uses a PhotoFingerPaintController and reports the loupe as
 * visible; the drawing itself is left to that controller.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoLoupeView extends View {
	private PaintView paintView;

	public PhotoLoupeView(Context context) {
		super(context);
	}

	public void setPaintView(PaintView paintView) {
		this.paintView = paintView;
		// Software layers are available from API 11; below that the view keeps its default layer.
		if (Build.VERSION.SDK_INT >= 11) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Any failure while drawing is printed and swallowed, so a recycled or changing bitmap
		// cannot crash the view's draw pass.
		try {
			canvas.translate(0, Utils.dpToPx(45, getContext()));

			canvas.save();

			if (paintView != null && paintView.getImageMatrix() != null) {
				if (paintView.getDrawable() != null && paintView.getDrawable() instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) paintView.getDrawable()).getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						if (paintView.getPaintController() instanceof PhotoFingerPaintController) {
							PhotoFingerPaintController paint = (PhotoFingerPaintController) paintView.getPaintController();
							if (paint.isLoopVisible()) {
								paint.drawLoupeView(canvas, bitmap, paintView.getImageMatrix());
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
