/*
 * An ImageView that keeps a crop rectangle over the displayed image and lets touch gestures
 * reshape it, then cuts the matching region out of the source bitmap. onLayout rebuilds the image
 * bounds and crop rectangle through resetPoints and scaleInitialCrop. onTouchEvent hit-tests the
 * rectangle's edges, corners or interior on finger down and reshapes it on each move in
 * adjustRectangle; pinch and two-finger scroll go through the two detector listeners instead. The
 * rectangle, image bounds, touch points and slops are static, so every instance of this view
 * shares them. getCroppedImage maps the on-screen rectangle to bitmap pixels through
 * getCropRectPercentage.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;

public class PhotoCropView extends ImageView {

	/**
	 * Hit-test results stored in touchAffectedSide: OUTSIDE ignores the gesture, DRAG moves the
	 * whole rectangle, the rest name the edge or corner being pulled.
	 */
	private static final int OUTSIDE = -1;
	private static final int DRAG = 0;
	private static final int LEFT = 1;
	private static final int TOP = 2;
	private static final int RIGHT = 3;
	private static final int BOTTOM = 4;
	private static final int LEFT_TOP = 5;
	private static final int LEFT_BOTTOM = 6;
	private static final int RIGHT_TOP = 7;
	private static final int RIGHT_BOTTOM = 8;

	private static final int MIN_WIDTH = 5;
	private static final int MIN_HEIGHT = 5;

	/**
	 * Density-independent sizes converted to pixels in initCropView; touchSlop is both the grab
	 * band half-width around each edge and the smallest allowed crop width and height.
	 */
	private static final int TOUCHSLOP_DP = 20;
	private static final int DRAG_SLOP_DP = 4;

	/**
	 * Factors applied around the crop centre by scaleInitialCrop: a fixed-ratio crop keeps its
	 * full fitted size, a free crop starts at half size.
	 */
	private static final float SCALE_INITIAL_CROP = 1;
	private static final float SCALE_INITIAL_CROP_FREE = 0.5f;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;

	/**
	 * Set once a finger has moved farther than dragSlop from its down point; until then moves do
	 * not touch the rectangle, so a tap cannot nudge it.
	 */
	private boolean isInEditMode = false;
	/**
	 * True from the start of a pinch until an up, cancel or outside event arrives with one
	 * pointer; while set, single-finger editing is bypassed.
	 */
	private boolean isScale = false;
	/**
	 * Screen-space bounds of the displayed image, rebuilt by initImageRect; every edit is clamped
	 * to or checked against it.
	 */
	private static RectF imageRect;
	private static RectF cropRect = new RectF(-1, -1, -1, -1);
	/**
	 * Position of the previous touch event; DRAG moves the rectangle by the difference to the
	 * current event.
	 */
	private static Point previous;
	private static int touchAffectedSide = -1;

	private static int touchSlop = 10;
	private static int dragSlop = 10;

	private Paint paint;
	private RectF motionEvents;

	private static Point pointDown;
	/**
	 * Width-to-height ratio the crop must keep; 0 means free cropping with no ratio.
	 */
	private float proportion = 4f / 3f;

	private ScaleGestureDetector.OnScaleGestureListener scaleListener = new CropScaleListener();

	private GestureDetector.OnGestureListener scrollListener = new CropScrollListener();

	public PhotoCropView(Context context) {
		super(context);
		initCropView();
	}

	public PhotoCropView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initCropView();
	}

	public PhotoCropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCropView();
	}

	public static RectF getCropRect() {
		return cropRect;
	}

	/**
	 * Corners are tested before single edges, so a touch inside both a vertical and a horizontal
	 * band grabs the corner. Example with touchSlop 40 and cropRect left 100, top 100: a touch at
	 * (120, 130) is within 40 of both, giving LEFT_TOP. A touch that is in no band but inside the
	 * slop-widened rectangle gives DRAG.
	 */
	private static int getAffectedSide(float eventX, float eventY) {
		boolean isOutside = false;
		boolean left = false;
		boolean top = false;
		boolean right = false;
		boolean bottom = false;
		isOutside = !isActionInsideRectangle(eventX, eventY);

		left = !(eventX < (cropRect.left - touchSlop) || eventX > (cropRect.left + touchSlop));
		right = !(eventX < (cropRect.right - touchSlop) || eventX > (cropRect.right + touchSlop));
		top = !(eventY < (cropRect.top - touchSlop) || eventY > (cropRect.top + touchSlop));
		bottom = !(eventY < (cropRect.bottom - touchSlop) || eventY > (cropRect.bottom + touchSlop));

		float unbeliveble = (eventX < (cropRect.left - touchSlop) || eventX > (cropRect.right + touchSlop)
				|| eventY < (cropRect.top - touchSlop) || eventY > (cropRect.bottom + touchSlop)) ? 0 : -Float.MIN_VALUE;

		if (isOutside) {
			return OUTSIDE;
		}
		if (left && top) {
			return LEFT_TOP;
		}
		if (left && bottom) {
			return LEFT_BOTTOM;
		}
		if (right && top) {
			return RIGHT_TOP;
		}
		if (right && bottom) {
			return RIGHT_BOTTOM;
		}

		if (right) {
			return RIGHT;
		}
		if (left) {
			return LEFT;
		}
		if (top) {
			return TOP;
		}
		if (bottom) {
			return BOTTOM;
		}

		if (unbeliveble != 0) {
			return DRAG;
		}
		return OUTSIDE;
	}

	/**
	 * Tests against the rectangle widened by touchSlop on every side, so a touch just outside an
	 * edge still counts as inside and can grab it.
	 */
	private static boolean isActionInsideRectangle(float eventX, float eventY) {
		if ((eventX >= (cropRect.left - touchSlop) && eventX <= (cropRect.right + touchSlop))) {

			if (eventY >= (cropRect.top - touchSlop) && eventY <= (cropRect.bottom + touchSlop)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Works on a copy and writes cropRect only when the result lies inside imageRect and is at
	 * least touchSlop wide and high; otherwise the move is dropped and the rectangle stays where
	 * it was.
	 */
	private void adjustRectangle(float eventX, float eventY) {
		float difference = 0;
		final float divider = (float) 2;
		float coefficient = 0;
		// shift applied to the top or left edge; coefficient goes to the opposite edge
		float startShift = 0;

		RectF rectTemp = new RectF(cropRect);

		float dx = 0;
		float dy = 0;
		switch (touchAffectedSide) {
		case LEFT:
			// The edge follows the finger, is clamped to the image, then the height is corrected
			// to width / proportion. The needed change is split evenly above and below; if that
			// would cross an image edge, the overflow goes to the other side. Example: proportion
			// 4/3, width 400 needs height 300; from 240 that is 60, so top moves up 30 and bottom
			// down 30, but if top is only 10 from the image top it moves 10 and bottom moves 50.
			difference = -eventX + cropRect.left;
			rectTemp.left -= difference;
			normolizeRect(rectTemp);

			if (proportion != 0) {
				difference = rectTemp.width() / proportion - rectTemp.height();
				coefficient = difference / divider;

				if ((rectTemp.top - coefficient) < imageRect.top) {
					startShift = rectTemp.top - imageRect.top;
					coefficient = difference - startShift;
				} else {
					startShift = coefficient;
				}
				if ((rectTemp.bottom + coefficient) > imageRect.bottom) {
					coefficient = imageRect.bottom - rectTemp.bottom;
					startShift = difference - coefficient;
				}

				rectTemp.top -= startShift;
				rectTemp.bottom += coefficient;
			}

			break;

		case RIGHT:
			difference = -eventX + cropRect.right;
			rectTemp.right -= difference;
			normolizeRect(rectTemp);

			if (proportion != 0) {
				difference = rectTemp.width() / proportion - rectTemp.height();
				coefficient = difference / divider;

				if ((rectTemp.top - coefficient) < imageRect.top) {
					startShift = rectTemp.top - imageRect.top;
					coefficient = difference - startShift;
				} else {
					startShift = coefficient;
				}
				if ((rectTemp.bottom + coefficient) > imageRect.bottom) {
					coefficient = imageRect.bottom - rectTemp.bottom;
					startShift = difference - coefficient;
				}

				rectTemp.top -= startShift;
				rectTemp.bottom += coefficient;
			}

			break;

		case TOP:
			// Same as the side-edge cases with axes swapped: width is corrected to height *
			// proportion, spread left and right and pushed back from the image's side edges.
			difference = -eventY + cropRect.top;
			rectTemp.top -= difference;
			normolizeRect(rectTemp);

			if (proportion != 0) {
				difference = rectTemp.height() * proportion - rectTemp.width();
				coefficient = difference / divider;

				if ((rectTemp.left - coefficient) < imageRect.left) {
					startShift = rectTemp.left - imageRect.left;
					coefficient = difference - startShift;
				} else {
					startShift = coefficient;
				}
				if ((rectTemp.right + coefficient) > imageRect.right) {
					coefficient = imageRect.right - rectTemp.right;
					startShift = difference - coefficient;
				}

				rectTemp.left -= startShift;
				rectTemp.right += coefficient;
			}

			break;

		case BOTTOM:
			difference = -eventY + cropRect.bottom;
			rectTemp.bottom -= difference;
			normolizeRect(rectTemp);

			if (proportion != 0) {
				difference = rectTemp.height() * proportion - rectTemp.width();
				coefficient = difference / divider;

				if ((rectTemp.left - coefficient) < imageRect.left) {
					startShift = rectTemp.left - imageRect.left;
					coefficient = difference - startShift;
				} else {
					startShift = coefficient;
				}
				if ((rectTemp.right + coefficient) > imageRect.right) {
					coefficient = imageRect.right - rectTemp.right;
					startShift = difference - coefficient;
				}

				rectTemp.left -= startShift;
				rectTemp.right += coefficient;
			}

			break;

		case LEFT_TOP:
			// Moves both adjacent edges, clamps to the image, then, with a ratio, shrinks to the
			// largest fitting rectangle while keeping the opposite corner (right, bottom) fixed.
			dx = -eventX + cropRect.left;
			dy = -eventY + cropRect.top;

			rectTemp.left -= dx;
			rectTemp.top -= dy;

			normolizeRect(rectTemp);

			// Free crop: an axis that would fall below touchSlop is moved back by its delta so the
			// other axis can still follow the finger.
			if (proportion == 0) {
				if (rectTemp.width() < touchSlop) {
					rectTemp.left += dx;
				}
				if (rectTemp.height() < touchSlop) {
					rectTemp.top += dy;
				}
				break;
			}

			RectF correctRect = getRectWithProportionIside(rectTemp, proportion);
			rectTemp.left = rectTemp.right - correctRect.width();
			rectTemp.top = rectTemp.bottom - correctRect.height();

			break;

		case LEFT_BOTTOM:
			// Same corner logic anchored at the right and top edges.
			dx = -eventX + cropRect.left;
			dy = -eventY + cropRect.bottom;

			rectTemp.left -= dx;
			rectTemp.bottom -= dy;

			normolizeRect(rectTemp);

			if (proportion == 0) {
				if (rectTemp.width() < touchSlop) {
					rectTemp.left += dx;
				}
				if (rectTemp.height() < touchSlop) {
					rectTemp.bottom += dy;
				}
				break;
			}

			correctRect = getRectWithProportionIside(rectTemp, proportion);
			rectTemp.left = rectTemp.right - correctRect.width();
			rectTemp.bottom = rectTemp.top + correctRect.height();

			break;
		case RIGHT_TOP:
			// Same corner logic anchored at the left and bottom edges.
			dx = -eventX + cropRect.right;
			dy = -eventY + cropRect.top;

			rectTemp.right -= dx;
			rectTemp.top -= dy;

			normolizeRect(rectTemp);

			if (proportion == 0) {
				if (rectTemp.width() < touchSlop) {
					rectTemp.right += dx;
				}
				if (rectTemp.height() < touchSlop) {
					rectTemp.top += dy;
				}
				break;
			}

			correctRect = getRectWithProportionIside(rectTemp, proportion);
			rectTemp.right = rectTemp.left + correctRect.width();
			rectTemp.top = rectTemp.bottom - correctRect.height();

			break;

		case RIGHT_BOTTOM:
			// Same corner logic anchored at the left and top edges.
			dx = -eventX + cropRect.right;
			dy = -eventY + cropRect.bottom;

			rectTemp.right -= dx;
			rectTemp.bottom -= dy;

			normolizeRect(rectTemp);

			if (proportion == 0) {
				if (rectTemp.width() < touchSlop) {
					rectTemp.right += dx;
				}
				if (rectTemp.height() < touchSlop) {
					rectTemp.bottom += dy;
				}
				break;
			}

			correctRect = getRectWithProportionIside(rectTemp, proportion);
			rectTemp.right = rectTemp.left + correctRect.width();
			rectTemp.bottom = rectTemp.top + correctRect.height();

			break;
		case DRAG:
			// calculate the amount of movement and adjust the rectangle
			float offsetX = eventX - previous.x;
			float offsetY = eventY - previous.y;
			// Each offset is reduced so the moved edge lands exactly on the image edge. Example:
			// left at 110, image left at 100, offsetX -25 becomes -10; width and height never
			// change while dragging.
			if (rectTemp.left + offsetX <= imageRect.left) {
				offsetX = imageRect.left - rectTemp.left;
			}
			if (rectTemp.right + offsetX >= imageRect.right) {
				offsetX = imageRect.right - rectTemp.right;
			}
			if (rectTemp.top + offsetY <= imageRect.top) {
				offsetY = imageRect.top - rectTemp.top;
			}
			if (rectTemp.bottom + offsetY >= imageRect.bottom) {
				offsetY = imageRect.bottom - rectTemp.bottom;
			}
			rectTemp.left += offsetX;
			rectTemp.top += offsetY;
			rectTemp.right += offsetX;
			rectTemp.bottom += offsetY;
			break;
		default:
			break;
		}

		// update if all good
		if (!isInImageRange(rectTemp) || rectTemp.width() < touchSlop || rectTemp.height() < touchSlop)
			return;
		cropRect.set(rectTemp);
	}

	/**
	 * Source is the view's BitmapDrawable bitmap, else the host PhotoEditActivity's bitmap unless
	 * recycled; with neither, a 1x1 ARGB bitmap is returned instead of null.
	 */
	public Bitmap getCroppedImage() {
		Bitmap originalImage = null;
		if (this.getDrawable() != null && this.getDrawable() instanceof BitmapDrawable) {
			originalImage = ((BitmapDrawable) this.getDrawable()).getBitmap();
		}
		if (originalImage == null && getContext() instanceof PhotoEditActivity) {
			originalImage = ((PhotoEditActivity) getContext()).getBitmap();
			if (originalImage == null || originalImage.isRecycled()) {
				originalImage = null;
			}
		}
		if (originalImage == null)
			return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

		Bitmap cropped;
		int originalWidth = originalImage.getWidth();
		int originalHeight = originalImage.getHeight();

		// Fractions of the displayed image are scaled to source pixels. Example: imageRect
		// (100,200)-(500,500) and cropRect (200,275)-(400,425) give 0.25..0.75 on both axes; on an
		// 800x600 bitmap that is left 200, top 150, width 400, height 300.
		RectF cropRectPercentage = getCropRectPercentage();
		cropRectPercentage.top *= originalHeight;
		cropRectPercentage.bottom *= originalHeight;
		cropRectPercentage.left *= originalWidth;
		cropRectPercentage.right *= originalWidth;

		int width = (int) cropRectPercentage.width();
		int height = (int) cropRectPercentage.height();

		// Floating-point drift can push the region past the bitmap; width and height are trimmed
		// so left + width and top + height stay within the bitmap for createBitmap.
		if (width + cropRectPercentage.left >= originalWidth) {
			width = (int) (originalWidth - cropRectPercentage.left);
		}
		if (height + cropRectPercentage.top >= originalHeight) {
			height = (int) (originalHeight - cropRectPercentage.top);
		}

		// A non-positive size falls back to the whole dimension starting at 0 rather than failing.
		if (height <= 0) {
			height = originalHeight;
			cropRectPercentage.top = 0;
		}
		if (width <= 0) {
			width = originalWidth;
			cropRectPercentage.left = 0;
		}

		cropRectPercentage.left = Math.round(cropRectPercentage.left);
		cropRectPercentage.top = Math.round(cropRectPercentage.top);

		cropRectPercentage.right = cropRectPercentage.left + width;
		cropRectPercentage.bottom = cropRectPercentage.top + height;

		cropped = Bitmap.createBitmap(originalImage, (int) cropRectPercentage.left, (int) cropRectPercentage.top, width,
				height);

		return cropped;
	}

	/**
	 * Same bitmap lookup as getCroppedImage, but returns null when no usable bitmap exists.
	 */
	public Bitmap getBitmap() {
		Bitmap result = null;
		if (this.getDrawable() != null && this.getDrawable() instanceof BitmapDrawable) {
			result = ((BitmapDrawable) this.getDrawable()).getBitmap();
		}
		if (result == null && getContext() instanceof PhotoEditActivity) {
			result = ((PhotoEditActivity) getContext()).getBitmap();
			if (result == null || result.isRecycled()) {
				result = null;
			}
		}
		return result;
	}

	public void addCropTransformHistory() {
		Bitmap originalImage = null;
		if (this.getDrawable() != null && this.getDrawable() instanceof BitmapDrawable) {
			originalImage = ((BitmapDrawable) this.getDrawable()).getBitmap();
		}
		if (originalImage == null && getContext() instanceof PhotoEditActivity) {
			originalImage = ((PhotoEditActivity) getContext()).getBitmap();
			if (originalImage == null || originalImage.isRecycled()) {
				originalImage = null;
			}
		}
		if (originalImage == null)
			return;

		int originalWidth = originalImage.getWidth();
		int originalHeight = originalImage.getHeight();

		RectF cropRectPercentage = getCropRectPercentage();
		cropRectPercentage.top *= originalHeight;
		cropRectPercentage.bottom *= originalHeight;
		cropRectPercentage.left *= originalWidth;
		cropRectPercentage.right *= originalWidth;

		int width = (int) cropRectPercentage.width();
		int height = (int) cropRectPercentage.height();

		if (width + cropRectPercentage.left >= originalWidth) {
			width = (int) (originalWidth - cropRectPercentage.left);
		}
		if (height + cropRectPercentage.top >= originalHeight) {
			height = (int) (originalHeight - cropRectPercentage.top);
		}

		if (height <= 0) {
			height = originalHeight;
			cropRectPercentage.left = 0;
		}
		if (width <= 0) {
			width = originalWidth;
			cropRectPercentage.top = 0;
		}

		cropRectPercentage.left = Math.round(cropRectPercentage.left);
		cropRectPercentage.top = Math.round(cropRectPercentage.top);

		cropRectPercentage.right = cropRectPercentage.left + width;
		cropRectPercentage.bottom = cropRectPercentage.top + height;

		return;
	}

	/**
	 * Expresses cropRect relative to imageRect: the image's top-left is subtracted, then each
	 * coordinate is divided by the image's width or height, so a crop inside the image yields
	 * values between 0 and 1.
	 */
	public RectF getCropRectPercentage() {
		RectF result = new RectF(imageRect);
		RectF temp = new RectF(cropRect);

		float topOffset = result.top;
		float leftOffset = result.left;
		float imageWidth = result.width();
		float imageHeight = result.height();

		result.top -= topOffset;
		result.bottom -= topOffset;
		result.left -= leftOffset;
		result.right -= leftOffset;

		temp.top -= topOffset;
		temp.bottom -= topOffset;
		temp.right -= leftOffset;
		temp.left -= leftOffset;

		temp.left /= imageWidth;
		temp.right /= imageWidth;
		temp.top /= imageHeight;
		temp.bottom /= imageHeight;

		return temp;
	}

	private double getDistanceDots(Point pointDown2, float x, float y) {
		return Math.abs(Math.sqrt((pointDown2.x - x) * (pointDown2.x - x) + ((pointDown2.y - y) * (pointDown2.y - y))));
	}

	/**
	 * Returns the largest rectangle of the given ratio centred in the bound. If width / proportion
	 * fits the height, the full width is kept and height is centred; otherwise the full height is
	 * kept. Example: an 800x400 bound at 4/3 needs 600 height, too much, so width becomes 400 *
	 * 4/3 = 533.3, centred horizontally. If neither test passes the rectangle stays all zero.
	 */
	private RectF getRectWithProportionIside(RectF boundInRectTemp, float proportion) {
		RectF temp = new RectF();
		float widthTemp = boundInRectTemp.width();
		float heightTemp = boundInRectTemp.height();

		float possibleHeight = heightTemp * proportion;
		float possibleWidth = widthTemp / proportion;

		if (possibleWidth <= heightTemp) {
			temp.left = boundInRectTemp.left;
			temp.right = boundInRectTemp.right;

			temp.top = boundInRectTemp.centerY() - possibleWidth / 2f;
			temp.bottom = boundInRectTemp.centerY() + possibleWidth / 2f;

		} else if (possibleHeight <= widthTemp) {
			temp.top = boundInRectTemp.top;
			temp.bottom = boundInRectTemp.bottom;

			temp.left = boundInRectTemp.centerX() - possibleHeight / 2f;
			temp.right = boundInRectTemp.centerX() + possibleHeight / 2f;

		}
		return temp;
	}

	/**
	 * Called by every constructor; replaces the shared crop rectangle and touch points, so
	 * creating another instance resets state used by existing ones.
	 */
	private void initCropView() {

		scaleGestureDetector = new ScaleGestureDetector(getContext(), scaleListener);
		gestureDetector = new GestureDetector(getContext(), scrollListener);

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((float) 3);

		cropRect = new RectF(-1, -1, -1, -1);
		previous = new Point();
		pointDown = new Point();

		// Example: at density 2, 20 dp gives a 40 px touchSlop and 4 dp an 8 px dragSlop.
		touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOUCHSLOP_DP,
				getResources().getDisplayMetrics());

		dragSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DRAG_SLOP_DP,
				getResources().getDisplayMetrics());

	}

	/**
	 * Without a drawable the whole view is the image area. Otherwise the on-screen image size is
	 * the intrinsic size times the matrix scale, and the rectangle is centred on the view centre;
	 * halving uses integer division, so odd sizes lose a pixel.
	 */
	private void initImageRect() {
		if (getDrawable() == null) {
			imageRect = new RectF(0, 0, getWidth(), getHeight());
			return;
		}

		float[] matrixValues = new float[9];
		getImageMatrix().getValues(matrixValues);

		int imageWidth = Math.round(getDrawable().getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X]);
		int imageHeight = Math.round(getDrawable().getIntrinsicHeight() * matrixValues[Matrix.MSCALE_Y]);

		Point imageCenter = new Point();
		imageCenter.set(getWidth() / 2, getHeight() / 2);
		imageRect = new RectF(imageCenter.x - (imageWidth / 2), imageCenter.y - (imageHeight / 2),
				imageCenter.x + (imageWidth / 2), imageCenter.y + (imageHeight / 2));
	}

	private boolean isInImageRange(PointF point) {
		if (imageRect.contains((int) point.x, (int) point.y)) {
			return true;
		}
		return false;
	}

	private boolean isInImageRange(RectF rectTemp) {
		return imageRect.contains(rectTemp);
	}

	private void normolizeRect(RectF temp) {

		if (temp.left < imageRect.left) {
			temp.left = imageRect.left;
		}
		if (temp.top < imageRect.top) {
			temp.top = imageRect.top;
		}
		if (temp.right > imageRect.right) {
			temp.right = imageRect.right;
		}
		if (temp.bottom > imageRect.bottom) {
			temp.bottom = imageRect.bottom;
		}

	}

	/**
	 * Exceptions from ImageView drawing are printed and that frame is skipped instead of crashing.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only a real size or position change rebuilds the crop, since the image bounds depend on
		// the view size and image matrix.
		if (changed) {
			resetPoints();
			scaleInitialCrop();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event first so pinch and scroll callbacks can set isScale
		// before single-finger handling decides what to do.
		scaleGestureDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// During a pinch all single-finger state is cleared so a leftover finger does not resume
		// an edge drag with stale points; isScale ends only when the last finger lifts or the
		// gesture is cancelled.
		if (isScale && event.getPointerCount() == 1 && (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
			isScale = false;
			previous = new Point();
			pointDown = new Point();
			isInEditMode = false;
			return true;
		} else if (isScale) {
			previous = new Point();
			pointDown = new Point();
			isInEditMode = false;
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isInEditMode = false;
			// The grabbed part is decided once at finger down and kept for the whole gesture, even
			// if the finger later leaves its band.
			touchAffectedSide = getAffectedSide(event.getX(), event.getY());
			previous.set((int) event.getX(), (int) event.getY());
			pointDown.set((int) event.getX(), (int) event.getY());
			break;

		case MotionEvent.ACTION_MOVE:

			// Example: with dragSlop 8, moving 5 px from the down point changes nothing; at 9 px
			// editing starts and stays on until the finger lifts.
			if (dragSlop < getDistanceDots(pointDown, event.getX(), event.getY())) {
				isInEditMode = true;
			}

			if (isInEditMode) {
				adjustRectangle((int) event.getX(), (int) event.getY());
				invalidate();
			}
			// Updated on every move, edit mode or not, so DRAG offsets are per-event deltas, not
			// totals since finger down.
			previous.set((int) event.getX(), (int) event.getY());
			break;

		case MotionEvent.ACTION_UP:
			previous = new Point();
			pointDown = new Point();
			isInEditMode = false;
			break;
		}
		return true;
	}

	/**
	 * Resets the crop rectangle to the displayed image bounds, fitted to the
	 * proportion if one is set
	 */
	public void resetPoints() {
		initImageRect();
		if (proportion == 0) {
			cropRect.set(imageRect);
			return;
		}

		cropRect = getRectWithProportionIside(imageRect, proportion);
	}

	/**
	 * Example in free mode: a 400x300 rectangle centred at (250,350) becomes 200x150 with the same
	 * centre; with a ratio the factor is 1 and nothing changes.
	 */
	public void scaleInitialCrop() {
		float scale = 1f;

		if (proportion == 0) {
			scale = SCALE_INITIAL_CROP_FREE;
		} else {
			scale = SCALE_INITIAL_CROP;
		}

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(scale, scale, cropRect.centerX(), cropRect.centerY());
		scaleMatrix.mapRect(cropRect);
	}

	/**
	 * adjustRectangle reads the new value on the next edit, but the existing rectangle keeps its
	 * shape until resetPoints runs.
	 */
	public void setProportion(float proportion) {
		this.proportion = proportion;
	}

	/**
	 * Moves the rectangle only while a pinch is active, giving two-finger panning; single-finger
	 * drags are handled in onTouchEvent.
	 */
	class CropScrollListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (!isScale)
				return true;

			motionEvents = new RectF(cropRect);

			// GestureDetector reports distance as previous minus current position, so it is
			// subtracted to follow the fingers.
			motionEvents.left -= distanceX;
			motionEvents.right -= distanceX;
			motionEvents.top -= distanceY;
			motionEvents.bottom -= distanceY;

			if (!isInImageRange(motionEvents) || motionEvents.width() < touchSlop
					|| motionEvents.height() < touchSlop) {
			} else {
				cropRect.set(motionEvents);
			}

			invalidate();

			return true;
		}

	}

	class CropScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			RectF newRect = new RectF(cropRect);

			float oldWidth = newRect.width();
			float oldHieght = newRect.height();
			PointF centerPoint = new PointF(newRect.centerX(), newRect.centerY());

			newRect.left -= (oldWidth * detector.getScaleFactor() - oldWidth) / 2f;
			newRect.right += (oldWidth * detector.getScaleFactor() - oldWidth) / 2f;
			newRect.top -= (oldHieght * detector.getScaleFactor() - oldHieght) / 2f;
			newRect.bottom += (oldHieght * detector.getScaleFactor() - oldHieght) / 2f;

			// An edge past the image shifts the rectangle back without resizing; a rectangle
			// larger than the image still fails the containment check below and is ignored.
			if (newRect.top < imageRect.top) {
				newRect.bottom += imageRect.top - newRect.top;
				newRect.top = imageRect.top;
			}
			if (newRect.bottom > imageRect.bottom) {
				newRect.top -= newRect.bottom - imageRect.bottom;
				newRect.bottom = imageRect.bottom;
			}
			if (newRect.left < imageRect.left) {
				newRect.right += imageRect.left - newRect.left;
				newRect.left = imageRect.left;
			}
			if (newRect.right > imageRect.right) {
				newRect.left -= newRect.right - imageRect.right;
				newRect.right = imageRect.right;
			}

			if (!isInImageRange(newRect) || newRect.width() < touchSlop || newRect.height() < touchSlop) {
			} else {
				cropRect.set(newRect);
			}

			invalidate();
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Marks the pinch so onTouchEvent bypasses single-finger editing and the scroll
			// listener starts panning.
			isScale = true;

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

		}
	}

}
