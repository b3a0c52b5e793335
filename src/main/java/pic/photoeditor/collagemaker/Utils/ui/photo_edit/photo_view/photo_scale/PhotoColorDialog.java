/*
 * Shows a full-screen, bottom-aligned, undimmed picker. Dragging over a color strip image samples
 * the pixel under the finger, previews it through Listener.applayColorFast and shows it in a pin.
 * The apply button sends the last sampled color to Listener.applayColor. The cancel button, or
 * cancelling the dialog before a choice, sends startColor back instead. Without a listener, every
 * color callback is dropped.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.SimpleOnTouchListener;

public class PhotoColorDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener,
		View.OnTouchListener {

	private View cancelView;
	private View applayView;
	private ImageView colorView;
	private ImageView pinView;
	private Listener listener;
	
	/**
	 * Either button sets this before calling cancel(), so the onCancel that follows does not send
	 * startColor a second time.
	 */
	private boolean isColorChoiced = false;
	/**
	 * Sent back on cancel; it stays transparent white until setStartColor is called.
	 */
	private int startColor = 0x00FFFFFF;
	/**
	 * Last non-transparent sampled color; it stays 0 until the first successful sample.
	 */
	private int color;
	private View holderView;
	
	public PhotoColorDialog(Context context) {
		super(context, R.style.ColorDialog);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.photo_view_edit_color_picker);
		
		cancelView = findViewById(R.id.tool_cancel);
		applayView = findViewById(R.id.tool_applay);
		holderView = findViewById(R.id.holder);
		colorView = (ImageView) findViewById(R.id.border_color);
		pinView = (ImageView) findViewById(R.id.pin);
		pinView.setVisibility(View.INVISIBLE);
		
		cancelView.setOnClickListener(this);
		applayView.setOnClickListener(this);
		colorView.setOnTouchListener(this);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// -1 is MATCH_PARENT, so the window fills the screen in both directions.
		getWindow().setLayout(-1, -1);
		
		try{
			getWindow().setDimAmount(0f);
		} catch(Throwable t) {
		    t.printStackTrace();
		}
		
		setOnCancelListener(this);
		holderView.setOnTouchListener(new SimpleOnTouchListener(true));

	}
	
	private void applayColor(int color) {
		if (listener == null) {
			return;
		}
		listener.applayColor(color);
	}

	private void applayColorFast(int color) {
		if (listener == null) {
			return;
		}
		listener.applayColorFast(color);
	}
	
	/**
	 * Subtracts the left padding from the touch x and maps it through the inverse of the image
	 * view's matrix into bitmap pixels. It then reads that column on the bitmap's middle row, so
	 * only horizontal position matters. With a matrix that scales by 2, a touch at x = 110 and 10
	 * px of padding maps to column 50. It returns Color.TRANSPARENT if the column is off the
	 * bitmap, the drawable is not a BitmapDrawable, or any other error occurs.
	 */
	private int getColorFromDrawablr(MotionEvent event) {
		int colorImage = Color.TRANSPARENT;
		try{
		    Drawable drawable = this.colorView.getDrawable(); 

		    Matrix invertionRotate = new Matrix(this.colorView.getImageMatrix());
			  
		    Matrix newInvertionRotate = new Matrix();
		    invertionRotate.invert(newInvertionRotate);

		    float [] eventscr = new float[] {
		    	      event.getX() - colorView.getPaddingLeft(),
		    	      event.getY()
		    	  };
		    newInvertionRotate.mapPoints(eventscr);

		    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

			Rect rect = new Rect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1 );
			int bordersize = (int) eventscr[0];

		    if(rect.contains(bordersize, (rect.bottom - rect.top) / 2 )) {
			    int pixel = bitmap.getPixel(bordersize, bitmap.getHeight() / 2);
			    colorImage = pixel;
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
		return colorImage;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Also reached on back press, since the dialog is cancelable but not on outside touch;
		// after a button press the flag skips this step.
		if (!isColorChoiced) {
			applayColor(startColor);
		}
	}

	@Override
	public void onClick(View v) {
		if (cancelView == v) {
			isColorChoiced = true;
			applayColor(startColor);
			cancel();
		}
		if (applayView == v) {
			isColorChoiced = true;
			applayColor(color);
			cancel();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == colorView) {
			int colorImage = getColorFromDrawablr(event);
			// A fully transparent pixel can't be told apart from a miss, so it is ignored and the
			// previous color and pin are kept.
			if (colorImage != Color.TRANSPARENT) {
				this.color = colorImage;
				applayColorFast(colorImage);
				updatePin(event, colorImage, colorView);
			}
		}
		// Hides the pin when the gesture ends.
		if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_OUTSIDE) || (event.getAction() == MotionEvent.ACTION_UP)) {
	        pinView.setVisibility(View.GONE);
		}
		// Consuming every event, including DOWN, keeps MOVE events arriving while dragging.
		return true;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setStartColor(int startColor) {
		this.startColor = startColor;
	}

	/**
	 * Places the pin's bottom at the top of the drawn image and its center on the touch. The top
	 * is the image's top, plus its LinearLayout parent's top, minus the pin height, plus the drawn
	 * bounds' top. The left is the view's window x, plus the touch x, minus half the pin width.
	 * Failures, such as a parent of another type, are only logged.
	 */
	private void updatePin(MotionEvent event, int colorImage, ImageView imageView) {
		try{
			RectF bounds = new RectF(imageView.getDrawable().getBounds());
			imageView.getImageMatrix().mapRect(bounds);
    		pinView.setImageDrawable(new ColorDrawable(colorImage));
		    // Below API 11 this method never makes the pin visible.
		    if (Build.VERSION.SDK_INT >= 11) {
		    	pinView.setVisibility(View.VISIBLE);
		    }
		    int[] coordinates = new int[2];
		    imageView.getLocationInWindow(coordinates);
		    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pinView.getLayoutParams();

		    
		    layoutParams.topMargin = imageView.getTop() + ((LinearLayout) imageView.getParent()).getTop() - pinView.getHeight() + (int) bounds.top;
		    layoutParams.leftMargin = (int) (coordinates[0] - pinView.getWidth() / 2 + event.getX());
		    
		    pinView.setLayoutParams(layoutParams);
		    pinView.invalidate();
		    ((FrameLayout) pinView.getParent()).invalidate();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	/**
	 * applayColorFast receives each sample while dragging; applayColor receives the applied or
	 * restored color.
	 */
	public interface Listener {
		void applayColorFast(int color);
		void applayColor(int color);
	}

}
