/*
 * Keeps a pan-and-zoom matrix for an image expressed in normalized units, where the image is the
 * square from -1 to 1, and drives it from gestures that the base controller delivers. Scroll and
 * scale gestures post-translate or post-scale the shared matrix, using scaleXTranslate and
 * scaleYTranslate to convert pixel amounts into these units. Each change ends in
 * normalizeTranslation, which centres the image or keeps it flush against externalRect. Both the
 * bitmap size and the view size must be set before externalRect and those factors mean anything. A
 * fling starts a 500 ms decelerating pan, lifting the finger can start an 80 ms zoom back to scale
 * 1, and a touch down cancels both.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_controller.PhotoRotateController;

public class PhotoMatrixControllerBaseLight extends PhotoRotateController
{
	/**
	 * Bounds on the matrix's per-axis scale values, enforced in onScale; the release animation
	 * later pulls any scale below 1 back up to 1.
	 */
	public static final float	MAX_SCALE					= 5.0f;
	public static final float	MIN_SCALE					= 0.9f;
	private float				bitmapWidth, bitmapHeight;
	/**
	 * Area the image may be panned within, in the same normalized units: the unit square stretched
	 * along the axis where the fitted bitmap leaves part of the view empty.
	 */
	private RectF				externalRect				= new RectF(-1, -1, 1, 1);
	private FlingAnimationListener	flingAnimationListener	= new FlingAnimationListener();
	private boolean				isMatrixEditEnable			= true;
	/**
	 * Public and returned by getMatrix, so callers see every change made here; setMatrix swaps the
	 * instance that gestures act on.
	 */
	public Matrix			matrix						= new Matrix();
	private ScaleAnimationListener	scaleAnimationListener	= new ScaleAnimationListener();
	/**
	 * Pixel-to-normalized factors set by updateTranslateScaleType; the Y factor is negative, so
	 * downward screen motion becomes upward motion in normalized space.
	 */
	private float				scaleXTranslate				= 1f;
	private float				scaleYTranslate				= 1f;
	private float				viewWidth, viewHeight;
	
	public PhotoMatrixControllerBaseLight(Context context)
	{
		super(context);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		flingAnimationListener.startScaleAnimation(velocityX, velocityY);
		return true;
	}
	
	public RectF getExternalRect()
	{
		return externalRect;
	}
	
	public Matrix getMatrix()
	{
		return matrix;
	}
	
	public void setMatrix(Matrix matrix)
	{
		this.matrix = matrix;
	}
	
	public float getScaleXTranslate()
	{
		return scaleXTranslate;
	}
	
	public void setScaleXTranslate(float scaleXTranslate)
	{
		this.scaleXTranslate = scaleXTranslate;
	}
	
	public float getScaleYTranslate()
	{
		return scaleYTranslate;
	}
	
	public void setScaleYTranslate(float scaleYTranslate)
	{
		this.scaleYTranslate = scaleYTranslate;
	}
	
	public boolean isMatrixEditEnable()
	{
		return isMatrixEditEnable;
	}
	
	public void setMatrixEditEnable(boolean isMatrixEditEnable)
	{
		this.isMatrixEditEnable = isMatrixEditEnable;
	}
	
	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		if (isMatrixEditEnable)
		{
			float dstScale = detector.getScaleFactor();
			// The focus point is measured from the view centre and converted to normalized units,
			// so the scale pivots about the fingers in matrix space.
			float transitionX = (detector.getFocusX() - viewWidth / 2)
					* scaleXTranslate;
			float transitionY = (detector.getFocusY() - viewHeight / 2)
					* scaleYTranslate;
			matrix.postScale(dstScale, dstScale, transitionX, transitionY);
			float[] values = new float[9];
			matrix.getValues(values);
			// Scale is read from the matrix diagonal (index 0 for X, 4 for Y), and the smaller
			// value is checked against MIN_SCALE; for example, 0.6 is multiplied by 0.9/0.6 = 1.5,
			// which brings it back to 0.9.
			float minScale = Math.min(values[0], values[4]);
			float maxScale = Math.max(values[0], values[4]);
			if (minScale < MIN_SCALE)
			{
				matrix.postScale(MIN_SCALE / minScale, MIN_SCALE / minScale,
						transitionX, transitionY);
			}
			// When even the smaller axis scale exceeds MAX_SCALE, both axes are scaled by
			// MAX_SCALE over the larger value, bringing the larger one back to 5.
			if (minScale > MAX_SCALE)
			{
				matrix.postScale(MAX_SCALE / maxScale, MAX_SCALE / maxScale,
						transitionX, transitionY);
			}
			normalizeTranslation();
		}
		return true;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		if (isMatrixEditEnable)
		{
			{
				// Image bounds in normalized units; along any axis where the image already lies
				// inside externalRect there is nothing to pan, so that distance is dropped.
				RectF rect = new RectF(-1, -1, 1, 1);
				matrix.mapRect(rect);
				if (rect.left >= externalRect.left
						&& rect.right <= externalRect.right)
				{
					distanceX = 0;
				}
				if (rect.top >= externalRect.top
						&& rect.bottom <= externalRect.bottom)
				{
					distanceY = 0;
				}
				// Gesture distances are finger movement since the last event, so the image is
				// moved the opposite way after converting to normalized units.
				matrix.postTranslate(-distanceX * scaleXTranslate,
						-distanceY * scaleYTranslate);
				normalizeTranslation();
			}
		}
		return true;
	}
	
	@Override
	public void onRotation(double angle, Point currentPoint, Point prePoint)
	{
	}
	
	/**
	 * Re-seats the image after a change. On each axis, an image that fits inside externalRect is
	 * centred in it; otherwise an edge that has moved inward past the matching externalRect edge
	 * is snapped back. Example: with externalRect spanning -1 to 1 in X and the image spanning
	 * -0.5 to 2.5, the left edge is inside, so dx = -1 - (-0.5) = -0.5 and the image ends up at -1
	 * to 2.
	 */
	private void normalizeTranslation()
	{
		RectF rect = new RectF(-1, -1, 1, 1);
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.left >= externalRect.left && rect.right <= externalRect.right)
		{
			dx = externalRect.centerX() - rect.centerX();
		} else if (rect.left > externalRect.left)
		{
			dx = externalRect.left - rect.left;
		} else if (rect.right < externalRect.right)
		{
			dx = externalRect.right - rect.right;
		}
		if (rect.top >= externalRect.top && rect.bottom <= externalRect.bottom)
		{
			dy = externalRect.centerY() - rect.centerY();
		} else if (rect.top > externalRect.top)
		{
			dy = externalRect.top - rect.top;
		} else if (rect.bottom < externalRect.bottom)
		{
			dy = externalRect.bottom - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}
	
	public void setBitmapSize(Bitmap bitmap)
	{
		// A missing or recycled bitmap leaves the previous size and factors unchanged.
		if (bitmap != null && !bitmap.isRecycled())
		{
			bitmapWidth = (float) bitmap.getWidth();
			bitmapHeight = (float) bitmap.getHeight();
			updateTranslateScaleType();
		}
	}
	
	public void setViewSize(View view)
	{
		if (view != null)
		{
			viewWidth = (float) view.getWidth();
			viewHeight = (float) view.getHeight();
			updateTranslateScaleType();
		}
	}
	
	/**
	 * Empty here; both animations call it after each frame's change to the matrix.
	 */
	public void updateMatrix()
	{
	}
	
	/**
	 * Compares the view with the bitmap fitted into it by CENTER scaling, where the ratio of view
	 * size to fitted size is 1 on the axis the bitmap fills. Example: a 100x50 bitmap in a 200x200
	 * view fits as 200x100, so the ratios are 1 and 2 and externalRect becomes -1,-2 to 1,2.
	 */
	private void updateExternalRect()
	{
		Matrix proportionMatrix = new Matrix();
		RectF formRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
		RectF toRect = new RectF(0, 0, viewWidth, viewHeight);
		proportionMatrix.setRectToRect(formRect, toRect, Matrix.ScaleToFit.CENTER);
		proportionMatrix.mapRect(formRect);
		float rectScaleX = toRect.width() / formRect.width();
		float rectScaleY = toRect.height() / formRect.height();
		Matrix rectScaleMatrix = new Matrix();
		rectScaleMatrix.postScale(rectScaleX, rectScaleY, 0, 0);
		externalRect = new RectF(-1, -1, 1, 1);
		rectScaleMatrix.mapRect(externalRect);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Both animation helpers see the event first, so a touch down stops any running fling or
		// zoom before the base controller handles the gesture.
		scaleAnimationListener.onTouchEvent(event);
		flingAnimationListener.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	
	/**
	 * Must run after externalRect is rebuilt, because the factors are its size per view pixel; in
	 * the 200x200 example, X gives 2/200 = 0.01 and Y gives -(4/200) = -0.02.
	 */
	private void updateTranslateScaleType()
	{
		updateExternalRect();
		scaleXTranslate = externalRect.width() / this.viewWidth;
		scaleYTranslate = -(externalRect.height() / this.viewHeight);
	}
	
	/**
	 * Holds at most one fling animation; starting a new fling or a touch down cancels the previous
	 * one.
	 */
	class FlingAnimationListener
	{
		private Animation	animation;
		
		private FlingAnimationListener()
		{
		}
		
		class FlingFrameTicker implements Runnable
		{
			@Override
			public void run()
			{
				if (animation != null)
				{
					// The animation is advanced by hand using wall-clock time, and the ticker
					// reposts itself on the main looper every millisecond until the animation
					// reports that it has ended.
					animation.getTransformation(System.currentTimeMillis(),
							null);
					if (!animation.hasEnded())
					{
						Handler mainHandler = new Handler(
								Looper.getMainLooper());
						mainHandler.postDelayed(this, 1);
					}
				}
			}
		}
		public void onTouchEvent(MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				cancelScaleAnimation();
			}
		}
		
		private void cancelScaleAnimation()
		{
			if (animation != null)
			{
				animation.cancel();
			}
		}
		public void startScaleAnimation(float velocityX, float velocityY)
		{
			if (animation != null)
			{
				animation.cancel();
			}
			new StringBuilder("on animate dstScale=").append(velocityX)
					.append("  ").append(velocityY);
			// Total travel is the velocity divided by 20 and negated, because onScroll moves the
			// image opposite to its arguments; the image therefore moves with the fling, and 1000
			// px/s gives a target of -50.
			final float targetX = -velocityX / 20;
			final float targetY = -velocityY / 20;
			this.animation = new Animation()
			{
				private float	currentX	= 0;
				private float	currentY	= 0;
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t)
				{
					if (interpolatedTime != 0)
					{
						final float positionX = targetX * interpolatedTime;
						final float positionY = targetY * interpolatedTime;
						// Only the step since the previous frame is passed on, because onScroll
						// adds to the matrix rather than setting a position; with the decelerating
						// curve these steps shrink toward the end.
						final float dx = positionX - currentX;
						final float dy = positionY - currentY;
						currentX = positionX;
						currentY = positionY;
						new StringBuilder("on animate scroll=").append(positionX)
								.append("  ").append(positionY);
						// Routing through onScroll applies the same edge rules on every frame:
						// motion is dropped along an axis where the image fits, and the image is
						// re-seated.
						PhotoMatrixControllerBaseLight.this.onScroll(null, null, dx,
								dy);
						updateMatrix();
						super.applyTransformation(interpolatedTime, t);
					}
				}
			};
			this.animation.setInterpolator(new DecelerateInterpolator());
			this.animation.setDuration(500);
			this.animation.start();
			// Runs the first frame immediately; later frames come from the ticker's reposts.
			new FlingFrameTicker().run();
		}
	}
	
	/**
	 * Zooms an under-scaled image back to scale 1 when a finger lifts or the gesture is cancelled.
	 */
	class ScaleAnimationListener
	{
		private Animation	animation;
		
		private ScaleAnimationListener()
		{
		}
		
		class ScaleFrameTicker implements Runnable
		{
			@Override
			public void run()
			{
				if (animation != null)
				{
					animation.getTransformation(System.currentTimeMillis(),
							null);
					if (!animation.hasEnded())
					{
						Handler mainHandler = new Handler(
								Looper.getMainLooper());
						mainHandler.postDelayed(this, 1);
					}
				}
			}
		}
		public void onTouchEvent(MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				cancelScaleAnimation();
			}
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_OUTSIDE)
			{
				if (event.getPointerCount() == 1)
				{
					startScaleAnimation();
				}
			}
		}
		
		private void cancelScaleAnimation()
		{
			if (animation != null)
			{
				animation.cancel();
			}
		}
		private void startScaleAnimation()
		{
			if (animation != null)
			{
				animation.cancel();
			}
			float scaleX;
			float scaleY;
			final float values[] = new float[9];
			{
				matrix.getValues(values);
				scaleX = values[0];
				scaleY = values[4];
			}
			final float minScale = Math.min(scaleX, scaleY);
			// Nothing animates unless one axis is below 1; scales from 1 up to MAX_SCALE are kept
			// as they are.
			if (minScale < 1)
			{
				this.animation = new Animation()
				{
					private float	fromScale	= minScale;
					@Override
					protected void applyTransformation(float interpolatedTime,
							Transformation t)
					{
						if (interpolatedTime != 0)
						{
							matrix.getValues(values);
							float scaleX = values[0];
							float scaleY = values[4];
							float minScale = Math.min(scaleX, scaleY);
							float maxScale = Math.max(scaleX, scaleY);
							// The target minimum scale moves linearly from the starting value to
							// 1, and dividing by the current minimum turns it into a relative
							// factor. Example: starting from 0.9, the target at half time is 0.95,
							// so a matrix still at 0.9 is scaled by about 1.056.
							float dstScale = fromScale
									+ (1 - fromScale) * interpolatedTime;
							dstScale = dstScale / minScale;
							// Pivots about the normalized origin, which is the view centre, rather
							// than the pinch focus.
							matrix.postScale(dstScale, dstScale, 0, 0);
							updateMatrix();
							super.applyTransformation(interpolatedTime, t);
						}
					}
				};
				// A short snap, driven frame by frame by ScaleFrameTicker in the same way as the
				// fling.
				this.animation.setDuration(80);
				this.animation.start();
				new ScaleFrameTicker().run();
			}
		}
	}
}
