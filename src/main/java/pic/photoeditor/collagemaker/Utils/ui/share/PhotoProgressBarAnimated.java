/*
 * A ProgressBar that paints its progress as a horizontally scrolling strip of tiles from the
 * share_progress drawable, clipped to the filled fraction of the width. onAttachedToWindow starts
 * RedrawLoop, which invalidates every 100 ms on the main looper until onDetachedFromWindow sets
 * isDetached. Each onDraw derives the scroll offset from the clock, so the strip moves even while
 * progress stands still.
 */
package pic.photoeditor.collagemaker.Utils.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoProgressBarAnimated extends ProgressBar {

	/**
	 * onDraw casts this to BitmapDrawable, so the resource must resolve to a bitmap.
	 */
	private Drawable drawable;
	/**
	 * The fill for the rounded background, which is drawn only on the path for SDKs below 11.
	 */
	private int bgColor = Color.parseColor("#586678");
	private float roundRadius;
	/**
	 * Read by RedrawLoop to stop rescheduling itself.
	 */
	private boolean isDetached = false;

	private Paint paint = new Paint();
	private RectF rect = new RectF();
	int x = 0;

	public PhotoProgressBarAnimated(Context context) {
		super(context);
		init();
	}

	public PhotoProgressBarAnimated(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoProgressBarAnimated(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PhotoProgressBarAnimated(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			if(Build.VERSION.SDK_INT >= 11)
				super.onDraw(canvas);

			// A max of 0 returns early, so the clip-width division below never divides by zero.
			if(getMax() == 0) return;

			Bitmap rawBitmap = ((BitmapDrawable)drawable).getBitmap();
			if(rawBitmap == null || rawBitmap.isRecycled()) return;
			int height = getHeight();
			int width = getWidth();
			// The tile is scaled to the view height, keeping its aspect ratio. A 40 px view with a
			// 20 px bitmap scales by 2, while a bitmap taller than the view is scaled down.
			int bitmapWidth = Math.round(rawBitmap.getWidth() * (height / (float) rawBitmap.getHeight()));

			Rect rectSrc = new Rect(0, 0, rawBitmap.getWidth(), rawBitmap.getHeight());
			Rect rectDest = new Rect(0, 0, bitmapWidth, height);

			// The offset advances one pixel every 50 ms and wraps at the tile width. For example,
			// a 40 px tile at 1234567 ms gives 24691 % 40 = 11.
			int offsetX = bitmapWidth == 0 ? 0 : (int) ((System.currentTimeMillis() / 50) % bitmapWidth);
			offsetX = Math.max(0, Math.min(offsetX, bitmapWidth));

			if (Build.VERSION.SDK_INT >= 11) {
				// For example, a 300 px view at progress 40 of 100 is clipped to its first 120 px.
				int clipLeft = (int) Math.round((width * 1.0 * getProgress()) / getMax());
				canvas.clipRect(new Rect(0, 0, clipLeft, height));
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			} else {
				rect.set(0, 0, getWidth(), getHeight());
				canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);

				Path path = new Path();
				path.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
				int clipLeft = (int) Math.round((width * 1.0 * getProgress()) / getMax());
				canvas.clipRect(new Rect(0, 0, clipLeft, height));
				canvas.clipPath(path);
			}

		    // Drawing starts at tile -1 so that the gap left of a positive offset is covered. For
		    // example, a 300 px view with 40 px tiles draws tiles -1 through 7.
		    int bitmapsCount = bitmapWidth == 0 ? 0 : width  / bitmapWidth + 1;
		    for (int i = -1; i < bitmapsCount; i++) {
				rectDest.left = i * bitmapWidth + offsetX;
				rectDest.right = (i + 1) * bitmapWidth + offsetX;
				canvas.drawBitmap(rawBitmap, rectSrc, rectDest, paint);
		    }
		}
	}

	class RedrawLoop implements Runnable {
		@Override
		public void run() {
			postInvalidate();
			// A task already posted still runs once after detach. It then stops because the flag
			// is set.
			if (!isDetached) new Handler(Looper.getMainLooper()).postDelayed(this, 100);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		isDetached = false;
		// Running the loop directly gives an immediate first invalidate before the delayed posts
		// begin.
		new RedrawLoop().run();
	}

	@Override
	protected void onDetachedFromWindow() {
		isDetached = true;
		super.onDetachedFromWindow();
	}

	private void init() {
		try {
			if (Build.VERSION.SDK_INT >= 11)
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		paint.setColor(bgColor);
		paint.setAntiAlias(true);
		roundRadius = Utils.dpToPx(5.0F, getContext());
		drawable = getContext().getResources().getDrawable(R.drawable.share_progress);
	}
}
