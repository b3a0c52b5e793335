/*
 * HSV color picker held in hsvColor. On the palette, x gives hue and y gives saturation; on a
 * horizontal gradient strip, x gives value. Each touch updates hsvColor, redraws the strip, moves
 * the pins and swatch, and reports the color through the empty hook updateColor(int). setColor
 * loads a color and repositions everything, and it runs again after each layout change so the pins
 * use real view sizes. Close reports startColor again; apply only cancels.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.LinearLayoutResized;

public class PhotoColorPaletteDialog extends Dialog implements View.OnClickListener, View.OnTouchListener,
		LinearLayoutResized.OnLayoutListener_ {

	private float[] hsvColor = new float[3];
	/**
	 * Static, so every instance shares it; each setColor call overwrites it, including the one
	 * made from onLayout_.
	 */
	private static int startColor = Color.WHITE;
	private final ImageView gradientView;
	private final ImageView gradientPinView;
	/**
	 * Holds Color.BLACK; setColor replaces a color equal to it with white.
	 */
	public static final int WHITE_COLOR = Color.BLACK;
	private final FrameLayout paletteView;
	private final View applayView;
	private final View closeView;
	private final ImageView selectedColorView;
	private final PhotoColorPinView pinView;
	private final LinearLayoutResized baseLayoutView;

	public PhotoColorPaletteDialog(Context context) {
		super(context, R.style.ColorDialog);
		setCancelable(true);
		setContentView(R.layout.photo_view_edit_color_picker_palette);
		closeView = findViewById(R.id.close);
		applayView = findViewById(R.id.applay);
		selectedColorView = (ImageView) findViewById(R.id.selectedColor);
		paletteView = (FrameLayout) findViewById(R.id.palette);
		pinView = (PhotoColorPinView) findViewById(R.id.pin); 
        gradientView = (ImageView) this.findViewById(R.id.gradient);
        gradientPinView = (ImageView) this.findViewById(R.id.pin_dark);
        baseLayoutView = (LinearLayoutResized) this.findViewById(R.id.baseLayout);
		closeView.setOnClickListener(this);
		applayView.setOnClickListener(this);
		paletteView.setOnTouchListener(this);
		gradientView.setOnTouchListener(this);
		baseLayoutView.setOnLayoutListenerPost(this);
	}

	@Override
	public void onClick(View v) {
		if (closeView == v) {
			updateColor(startColor);
			close();
		}
		if (applayView == v) {
			close();
		}
	}

	@Override
	public void onLayout_(boolean changed, int l, int t, int r, int b) {
		// Re-running setColor after a size change moves the pins to match the new dimensions. It
		// also makes the current color the new startColor.
		if (changed == true) {
			setColor(Color.HSVToColor(hsvColor));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event == null) {
			return false;
		}
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		if (paletteView == v) {
			onTouchPalette(eventX, eventY);
			return true;
		} else if (gradientView == v) {
			onTouchGradient(eventX, eventY);
			return true;
		}
		return false;
	}

	public void setColor(int color) {
		if (color == WHITE_COLOR) {
			color = Color.WHITE;
		}
		startColor = color;
		Color.colorToHSV(startColor, hsvColor);
		updateGradientView();
		updatePinView();
		updateSelectedColorView();
		updateGradientPinView();
	}

	@Override
	public void show() {
		try{
			super.show();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	private void close() {
		try{
			cancel();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	private void onTouchGradient(int eventX, int eventY) {
		// Value falls from 1 at the left edge to 0 at the right, clamped to that range. For
		// example, width 200 and x = 50 give 1 - 0.25 = 0.75.
		hsvColor[2] = 1 - (1.0f * eventX) / gradientView.getWidth();
		if (hsvColor[2] > 1) {
			hsvColor[2] = 1;
		}
		if (hsvColor[2] < 0) {
			hsvColor[2] = 0;
		}
		updateSelectedColorView();
		updateGradientPinView();
		updatePinView();
		updateColor();
	}

	private void onTouchPalette(int eventX, int eventY) {
		// Hue grows from 0 to 360 left to right; saturation falls from 1 at the top to 0 at the
		// bottom. A 360x200 palette touched at (90, 50) gives hue 90 and saturation 0.75. Only the
		// pin position is clamped later; hsvColor keeps these values as computed.
		float y1 = (eventY * 1.0f) / paletteView.getHeight();
		hsvColor[0] = eventX * 1.0f / paletteView.getWidth() * 360;
		hsvColor[1] = 1 - y1;
		updateGradientView();
		updatePinView(eventX, eventY);
		updateSelectedColorView();
		updateColor();
	}
	
	private void updateColor() {
		// opaque white is passed on as fully transparent white
		int color = Color.HSVToColor(hsvColor);
		if (color == Color.WHITE) {
			color = 0x00FFFFFF;
		}
		updateColor(color);
	}

	private void updateGradientPinView() {
		// Centers the pin over the value position, offset by the gradient view's own left margin.
		// Width 200, value 0.75, a 20 px pin and a margin of 10 give 50 - 10 + 10 = 50. The params
		// are changed in place, so the parent's requestLayout is what applies them.
		FrameLayout.LayoutParams leftMargin = (FrameLayout.LayoutParams) gradientPinView.getLayoutParams();
		
		// * (1 - value)
		leftMargin.leftMargin = (int) ((1.0 * gradientView.getWidth() * (1f - hsvColor[2])) - 
				(gradientPinView.getWidth() / 2) + 
				((FrameLayout.LayoutParams) gradientView.getLayoutParams()).leftMargin);
		gradientPinView.invalidate();
		gradientPinView.getParent().requestLayout();
	}

	private void updateGradientView() {
		// The strip shows the current hue and saturation at full value on the left and black
		// (value 0) on the right, matching onTouchGradient's mapping.
		float[] hsv = {hsvColor[0],hsvColor[1],1f};
		int transparentColorInt = Color.HSVToColor(hsv);
		hsv[2] = 0f;
		int opaqueColorInt = Color.HSVToColor(hsv);
		gradientView.setImageDrawable(
			new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
				transparentColorInt,
				opaqueColorInt
			}));
	}

	/**
	 * Reverses onTouchPalette's mapping, for when the color comes from setColor rather than a
	 * touch.
	 */
	private void updatePinView() {
		// * hue
		int x = (int) (1.0 * paletteView.getWidth() * hsvColor[0] / 360);
		// * (1 - sat)
		int y = (int) (1.0 * paletteView.getHeight() * (1 - hsvColor[1]));
		updatePinView(x, y);
	}

	private void updatePinView(int eventX, int eventY) {
		// Bounds
		if (eventX < 0) {
			eventX = 0;
		}
				if (eventX > paletteView.getWidth()) {
			eventX = paletteView.getWidth();
				}
				if (eventY < 0) {
					eventY = 0;
				}
				if (eventY > paletteView.getHeight()) {
					eventY = paletteView.getHeight();
				}

		// The pin shows hue and saturation at full value, whatever the gradient's value is.
		pinView.setColor(Color.HSVToColor(new float[] {
			hsvColor[0],
			hsvColor[1],
			1f
		}));
		FrameLayout.LayoutParams leftTopMargin = (FrameLayout.LayoutParams) pinView.getLayoutParams();
		// These margins center the pin on the clamped point; the palette's requestLayout applies
		// them.
		leftTopMargin.topMargin = eventY - pinView.getHeight() / 2;
		leftTopMargin.leftMargin = eventX - pinView.getWidth() / 2;

		pinView.invalidate();
		paletteView.requestLayout();
	}

	private void updateSelectedColorView() {
		selectedColorView.setImageDrawable(new ColorDrawable(Color.HSVToColor(hsvColor)));
	}
	
	/**
	 * Subclasses receive every picked color here, and startColor when close is pressed.
	 */
	protected void updateColor(int color) {
	}
}
