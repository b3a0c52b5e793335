/*
 * Draws a crop overlay on top of whatever the PhotoCropView superclass draws, and only while
 * isCropVisible is true and a drawable is set. The overlay dims everything outside the crop
 * rectangle, outlines the rectangle in white, adds four grid lines at thirds and centres a dot
 * drawable on each corner. Every constructor builds the same state and then calls init(), which
 * loads the dot and styles the paint. Setting a new bitmap resets the crop points and rescales the
 * initial crop, and applay() returns the superclass's getCroppedImage().
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.DisplayOptions;

import pic.photoeditor.collagemaker.R;

public class PhotoCropViewCustom extends PhotoCropView {
	/**
	 * Alpha 0x66 makes the grid lines about 40% opaque white.
	 */
	private int colorGrid = Color.argb(0x66, 0xff, 0xff, 0xff);
	private int colorRect = Color.argb(0xff, 0x00, 0x00, 0x00);
	/**
	 * Translucent black with alpha 0x66, used to dim the area outside the crop.
	 */
	private int colorSahdow = Color.argb(0x66, 0x00, 0x00, 0x00);
	private DisplayOptions displayOptions;
	private Paint paint;
	private Drawable drawableDot;
	private boolean isCropVisible;


	public PhotoCropViewCustom(Context context) {
		super(context);
		
		
		DisplayOptions.Builder builder = new DisplayOptions.Builder();
		builder.showGrid = true;
		builder.showShadow = true;
		builder.showBorder = true;
		displayOptions = builder.build();
		isCropVisible = true;
		// The paint must exist before init(), because init() sets its colour, style and stroke.
		paint = new Paint();
		init();
	}

	public PhotoCropViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		DisplayOptions.Builder builder = new DisplayOptions.Builder();
		builder.showGrid = true;
		builder.showShadow = true;
		builder.showBorder = true;
		displayOptions = builder.build();
		isCropVisible = true;
		paint = new Paint();
		init();
	}

	public PhotoCropViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		DisplayOptions.Builder builder = new DisplayOptions.Builder();
		builder.showGrid = true;
		builder.showShadow = true;
		builder.showBorder = true;
		displayOptions = builder.build();
		isCropVisible = true;
		paint = new Paint();
		init();
	}

	
	public Bitmap applay() {

		return getCroppedImage();
	}

	private void init() {
		drawableDot = getResources().getDrawable(R.drawable.edit_tool_crop_dot);

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The superclass draws first, so the overlay lands on top of the image.
		super.onDraw(canvas);

		if (!(isCropVisible && getDrawable() != null)) {
			return;
		}

		RectF rectFull = getCropRect();
		// Casting to int truncates each float edge toward zero, so a left edge of 10.7 becomes 10.
		Rect rect = new Rect(
				(int) rectFull.left,
				(int) rectFull.top,
				(int) rectFull.right,
				(int) rectFull.bottom);


		//draw shadow around
		paint.setColor(colorSahdow);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		// The top and bottom strips span the full width, while the side strips cover only the band
		// between rect.top and rect.bottom, so no area is dimmed twice.
		canvas.drawRect(0, 0, canvas.getWidth(), rect.top, paint);
		canvas.drawRect(0, rect.bottom, canvas.getWidth(), canvas.getHeight(), paint);
		canvas.drawRect(0, rect.top, rect.left, rect.bottom, paint);
		canvas.drawRect(rect.right, rect.top, canvas.getWidth(), rect.bottom, paint);

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
		canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
		canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
		canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);

		//draw grid
		paint.setColor(colorGrid);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		// Integer division places the lines inward from both edges, so they stay symmetric: for
		// left 0 and width 100, the verticals fall at 33 and 100-33=67.
		canvas.drawLine(rect.left + rect.width() / 3, rect.top, rect.left + rect.width() / 3, rect.bottom, paint);
		canvas.drawLine(rect.left, rect.top + rect.height() / 3, rect.right, rect.top + rect.height() / 3, paint);
		canvas.drawLine(rect.left, rect.bottom - rect.height() / 3, rect.right, rect.bottom - rect.height() / 3, paint);
		canvas.drawLine(rect.right - rect.width() / 3, rect.top, rect.right - rect.width() / 3, rect.bottom, paint);

		//draw dots
		setBounds(rect.left, rect.top, drawableDot);
		drawableDot.draw(canvas);

		setBounds(rect.left, rect.bottom, drawableDot);
		drawableDot.draw(canvas);

		setBounds(rect.right, rect.top, drawableDot);
		drawableDot.draw(canvas);

		setBounds(rect.right, rect.bottom, drawableDot);
		drawableDot.draw(canvas);

	}

	/**
	 * Centres the dot drawable's intrinsic-size bounds on (px, py); a 24px dot at (100,50) gets
	 * bounds (88,38,112,62).
	 */
	private void setBounds(float px, float py, Drawable drawableDot) {
		int x = (int) px - this.drawableDot.getIntrinsicWidth()/2;
		int y = (int) py - this.drawableDot.getIntrinsicHeight()/2;
		
		this.drawableDot.setBounds(x, y, x + this.drawableDot.getIntrinsicWidth(), y + this.drawableDot.getIntrinsicHeight());
	}

	/**
	 * Only the flag changes here, so the overlay appears or disappears on the next draw.
	 */
	public void setCropVisible(boolean isVisible) {
		isCropVisible = isVisible;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// resetPoints and scaleInitialCrop run after super, so they work with the new bitmap
		// already set.
		super.setImageBitmap(bitmap);
		resetPoints();
		scaleInitialCrop();
	}
}
