/*
 * Draws a round color pin as three concentric filled circles: a half-transparent black shadow, a
 * white ring, and the color set by setColor. The outer radius is half the view's smaller side.
 * init runs from every constructor and sets up the shared paint and the ring widths.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoColorPinView extends View {

	private int color = Color.argb(255, 0, 0, 0);
	private int colorBorder = Color.argb(255, 255, 255, 255);
	private int colorShadow = Color.argb(128, 0, 0, 0);
	private Paint paint = new Paint();
	private float radiusShadow;
	private float radiusBorder;

	public PhotoColorPinView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public PhotoColorPinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PhotoColorPinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoColorPinView(Context context) {
		super(context);
		init();
	}
	
	public void setColor(int color) {
		// Does not redraw the view; PhotoColorPaletteDialog calls invalidate after this.
		this.color = color;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		float x = (getWidth() * 1.0f) / 2;
		float y = (getHeight() * 1.0f) / 2;
		// Each circle is drawn over the previous one at a smaller radius, so only a rim of each
		// outer circle stays visible. The shadow rim is radiusShadow wide and the white ring
		// radiusBorder wide; with radius 20 they leave a fill of radius 20 - radiusShadow -
		// radiusBorder.
		float radius = Math.min(x, y);
		
		paint.setColor(colorShadow);
		canvas.drawCircle(x, y, radius, paint);
		radius = radius - radiusShadow;
		
		paint.setColor(colorBorder);
		canvas.drawCircle(x, y, radius, paint);
		radius = radius - radiusBorder;
		
		paint.setColor(color);
		canvas.drawCircle(x, y, radius, paint);
	}
	
	private void init() {
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(colorShadow);

		radiusShadow = Utils.dpToPx(1, getContext());
		radiusBorder = Utils.dpToPx(2, getContext());
	}

}
