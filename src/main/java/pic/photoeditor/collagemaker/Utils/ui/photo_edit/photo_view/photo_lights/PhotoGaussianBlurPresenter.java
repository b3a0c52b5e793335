/*
 * Keeps a soft radial mask over a bitmap, which gestures move, scale and rotate through
 * maskMatrix. maskMatrix maps the mask bounds into bitmap coordinates. onInit must run first to
 * load the mask drawable and paints, and onResetMaskSize sets the base bounds. onDraw_ clears
 * everything outside the mask and fades the rest by the mask's alpha, while onDrawArea outlines it
 * in view coordinates. After every gesture, normolizeCenter pulls the mask centre back inside the
 * bitmap.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import pic.photoeditor.collagemaker.R;

public class PhotoGaussianBlurPresenter {
	protected RectF areaRect = new RectF();
	protected int colorArea = Color.parseColor("#ffffffff");
	protected int colorShadow = Color.parseColor("#80000000");
	protected BitmapDrawable mask;
	protected Paint paintArea;
	private Paint paintShadows;
	protected  Matrix maskMatrix = new Matrix();

	/**
	 * Only the centre is clamped, so the mask can still reach past the edges. For example, a
	 * mapped centre at x = -30 gets a +30 shift.
	 */
	public void normolizeCenter(Bitmap bitmapDrawMask) {
		RectF bound = new RectF(mask.getBounds());
		maskMatrix.mapRect(bound);

		if (bound.centerX() < 0)
			maskMatrix.postTranslate(-bound.centerX(), 0);
		if (bound.centerX() > bitmapDrawMask.getWidth())
			maskMatrix.postTranslate(bitmapDrawMask.getWidth() - bound.centerX(), 0);

		if (bound.centerY() < 0)
			maskMatrix.postTranslate(0, -bound.centerY());
		if (bound.centerY() > bitmapDrawMask.getHeight())
			maskMatrix.postTranslate(0, bitmapDrawMask.getHeight() - bound.centerY());

	}
	/**
	 * concat leaves the mask transform on c, so the four strips are in mask coordinates, reaching
	 * 100000 units out. Drawn with DST_OUT in opaque black, they clear everything outside the
	 * bounds. The mask, drawn with DST_IN, then keeps the rest scaled by its alpha.
	 */
	public void onDraw_(Canvas c) {
		c.concat(maskMatrix);
		Rect rect2 = mask.getBounds();
		int s = 100000;
		Rect rect = new Rect(-s, -s, rect2.left, s);
		c.drawRect(rect, paintShadows);
		rect = new Rect(rect2.right, -s, s, s);
		c.drawRect(rect, paintShadows);
		rect = new Rect(-s, -s, s, rect2.top);
		c.drawRect(rect, paintShadows);
		rect = new Rect(-s, rect2.bottom, s, s);
		c.drawRect(rect, paintShadows);
		mask.draw(c);
	}

	public void onDrawArea(Canvas c, Matrix matrix, int alpha) {

		Rect rect2 = mask.getBounds();
		// The radius is half the bounds width, mapped through the mask matrix and then the view
		// matrix. A wide, half-alpha dark stroke under a thin white one gives the circle a dark
		// rim.
		float radius = rect2.width() / 2;
		areaRect.set(rect2.left, rect2.top, rect2.right, rect2.bottom);
		maskMatrix.mapRect(areaRect);
		matrix.mapRect(areaRect);
		radius = matrix.mapRadius(
				maskMatrix.mapRadius(
						radius
				)
		);
		paintArea.setStrokeWidth(5);
		paintArea.setColor(colorShadow);
		paintArea.setAlpha(alpha / 2);
		c.drawCircle(areaRect.centerX(), areaRect.centerY(), radius, paintArea);

		paintArea.setStrokeWidth(3);
		paintArea.setColor(colorArea);
		paintArea.setAlpha(alpha);
		c.drawCircle(areaRect.centerX(), areaRect.centerY(), radius, paintArea);

	}
	public void onInit(Context context) {
		mask = (BitmapDrawable) context.getResources().getDrawable(R.drawable.blur_radial_mask);
		mask.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		paintArea = new Paint();
		paintArea.setAntiAlias(true);
		paintArea.setColor(Color.WHITE);
		paintArea.setStyle(Paint.Style.STROKE);

		paintShadows = new Paint();
		paintShadows.setAntiAlias(false);
		paintShadows.setColor(Color.BLACK);
		paintShadows.setStyle(Paint.Style.FILL);
		paintShadows.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}
	/**
	 * Sets a centred square whose side is min(width, height); 400x300 gives (50, 0, 350, 300).
	 * maskMatrix is left unchanged.
	 */
	public void onResetMaskSize(Bitmap srcBitmap) {
		if ( srcBitmap == null || mask == null)
			return;

		if (srcBitmap.getWidth() > srcBitmap.getHeight()) {
			int l = (srcBitmap.getWidth() - srcBitmap.getHeight()) / 2;
			mask.setBounds(l, 0, srcBitmap.getWidth() - l, srcBitmap.getHeight());
		} else {
			int t = (srcBitmap.getHeight() - srcBitmap.getWidth()) / 2;
			mask.setBounds(0, t, srcBitmap.getWidth(), srcBitmap.getHeight() - t);
		}
	}
	public void onRotation(double angleInRadians, Point pt0, Point pt, Bitmap srcBitmap) {
		Rect rect = mask.getBounds();
		// The pivot is the untransformed bounds centre, applied after the current matrix.
		maskMatrix.postRotate((float) Math.toDegrees(angleInRadians), rect.centerX(), rect.centerY());
		normolizeCenter(srcBitmap);
	}
	public void onScale(ScaleGestureDetector detector, Bitmap srcBitmap) {
		float factor = detector.getScaleFactor();
		Rect rect = mask.getBounds();
		maskMatrix.postScale(factor, factor, rect.centerX(), rect.centerY());

		int w2 = srcBitmap.getWidth() / 2;
		int h2 = srcBitmap.getHeight() / 2;
		double r = Math.sqrt(w2 * w2 + h2 * h2); // radius of image
		// Undoes the step when the mapped half short side would pass half the diagonal or drop
		// below an eighth of itself. For 400x300, that keeps it between 18.75 and 250.
		if (maskMatrix.mapRadius(Math.min(w2, h2)) > r || maskMatrix.mapRadius(Math.min(w2, h2)) < Math.min(w2, h2) / 8.0f)
			maskMatrix.postScale(1.0f / factor, 1.0f / factor, rect.centerX(), rect.centerY());
		normolizeCenter(srcBitmap);
	}
	public void onScroll(MotionEvent p0, MotionEvent p1, float vx, float vy, Bitmap srcBitmap, Matrix maskViewToBitmapMatrix) {
		Matrix m1 = new Matrix(maskViewToBitmapMatrix);
		Matrix m2 = new Matrix();
		m1.invert(m2);
		// Scroll distances are previous minus current, hence the negation. mapVectors applies the
		// inverted matrix without its translation, turning the move into mask space.
		float dp[] = new float[] {-vx, -vy};
		m2.mapVectors(dp);
		maskMatrix.postTranslate(dp[0], dp[1]);
		normolizeCenter(srcBitmap);

	}
}
