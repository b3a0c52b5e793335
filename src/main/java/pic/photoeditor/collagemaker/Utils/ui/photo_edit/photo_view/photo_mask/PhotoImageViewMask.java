/*
 * Shows a square, zoomable photo with a shaped mask frame painted around it, and exports that
 * result. The mask colour is the inherited background colour with its alpha replaced by
 * percentAlpha. The mask bounds are a centred rectangle scaled by percentBounds. Both are
 * re-applied on layout and on colour change, because the bounds depend on the view size. onDraw
 * clears the canvas, paints the mask, then draws the photo with DST_ATOP so it shows inside the
 * shape. getCroppedImage and bindMaskAction both map the view rectangle back into bitmap pixels
 * through the inverted image matrix.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import filters.FilterDrawable;

import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoMaskAction;

public class PhotoImageViewMask extends PhotoImageViewTouchSquare {

  /**
   * Mask opacity fraction, 0 to 1, kept so layout and colour changes can rebuild the mask colour
   * and bindMaskAction can report it.
   */
  private float percentAlpha;
  /**
   * Mask size as a fraction of the view side, kept so bounds can be recomputed whenever the view
   * size changes.
   */
  private float percentBounds;

  /**
   * Bitmap rectangle shifted into the visible region's coordinates; written by bindMaskAction and
   * getCroppedImage.
   */
  private RectF fromCrop = new RectF(0,0,1,1);
  private PhotoMaskDrawable mask = null;
  private RectF toCrop = new RectF(0,0,1,1);

  public PhotoImageViewMask(Context context, AttributeSet attrs) {
    super(context, attrs);
    try {
      // Renders the view into an offscreen software buffer, where the xfermodes in onDraw blend;
      // any exception from this call is ignored.
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    } catch (Exception e) {

    }
  }

  /**
   * Centres a rectangle scaled by percentBounds in a width by height area: 1000 by 1000 at 0.8
   * gives 800 pixels each way, spanning 100 to 900. A null mask is ignored.
   */
  public static void setMaskBounds(float percentBounds, int width, float height, PhotoMaskDrawable mask) {
    if (mask == null) return;
    int newWidth = (int) (width * percentBounds);
    int newHeight = (int) (percentBounds * height);
    int left = (int) ((width - newWidth) / 2);
    int top = (int) ((height - newHeight) / 2);
    int right = (int) (left + newWidth);
    int bottom = (int) (top + newHeight);
    mask.setBounds(left, top, right, bottom);
  }

  /**
   * Records into the action what getCroppedImage would export, without rendering anything: the
   * bitmap rectangle, the visible region as fractions of the bitmap, and the current padding,
   * alpha and colour. With no bitmap or no matrix it returns early and leaves the action
   * untouched.
   */
  public void bindMaskAction(PhotoMaskAction action) {
    Bitmap bitmap = getBitmap();
    if (bitmap == null) return;
    RectF from = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    RectF to = new RectF(0, 0, getWidth(), getHeight());
    Matrix matrix = getImageMatrix();
    if (matrix == null) return;
    Matrix imageInvertMatrix = new Matrix();
    matrix.invert(imageInvertMatrix);
    // Inverting the image matrix turns the view rectangle into the visible region in bitmap
    // pixels.
    imageInvertMatrix.mapRect(to);
    from.top = from.top - to.top; from.bottom = from.bottom - to.top;
    from.left = from.left - to.left; from.right = from.right - to.left;
    this.fromCrop = new RectF(from);
    this.toCrop = new RectF(0, 0, (int)to.width(), (int)to.height());
    // fromCrop keeps the bitmap's size, so dividing gives fractions: a 2000 by 1000 bitmap with
    // visible region 500,0 to 1500,1000 yields 0.25, 0, 0.75, 1.
    RectF percentCrop = new RectF(to);
    percentCrop.left = percentCrop.left / fromCrop.width();
    percentCrop.right = percentCrop.right / fromCrop.width();
    percentCrop.top = percentCrop.top / fromCrop.height();
    percentCrop.bottom = percentCrop.bottom / fromCrop.height();
    action.setBitmapProportion(new RectF(fromCrop));
    action.setToCrop(percentCrop);
    action.setPadding(percentBounds);
    action.setAlpha(percentAlpha);
    action.setColor(color);
  }

  @Override
  public Bitmap getCroppedImage() {
    Bitmap bitmap = getBitmap();
    // No bitmap gives a blank 1 by 1 image; no matrix returns the source bitmap itself.
    if (bitmap == null) return Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
    RectF from = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    RectF to = new RectF(0, 0, getWidth(), getHeight());
    Matrix matrix = getImageMatrix();
    if (matrix == null) return bitmap;
    Matrix iMatrix = new Matrix();
    matrix.invert(iMatrix);
    iMatrix.mapRect(to);
    from.top = from.top - to.top; from.bottom = from.bottom - to.top;
    from.left = from.left - to.left; from.right = from.right - to.left;
    Bitmap cropped = Bitmap.createBitmap((int)to.width(), (int)to.height(), Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setFilterBitmap(true);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
    Canvas canvas = new Canvas(cropped);
    if (mask != null) {
      setMaskBounds(percentBounds, cropped.getWidth(), cropped.getHeight(), mask);
      mask.draw(canvas);
      // Restores view-sized bounds, because onDraw draws the same mask object.
      setMaskBounds(percentBounds);
    }
    // from is offset by the visible region's origin, so that origin lands at 0,0 in the output.
    canvas.drawBitmap(bitmap, from.left, from.top, paint);
    this.fromCrop = new RectF(from);
    this.toCrop = new RectF(0, 0, (int)to.width(), (int)to.height());
    return cropped;
  }

  /**
   * Prefers the drawable's own bitmap. Only when neither drawable type yields one does it fall
   * back to the hosting edit activity's bitmap, and it returns null if that bitmap is missing or
   * recycled.
   */
  public Bitmap getBitmap() {
    Bitmap bitmap = null;
    if (getDrawable() instanceof BitmapDrawable) bitmap = ((BitmapDrawable)getDrawable()).getBitmap();
    if (getDrawable() instanceof FilterDrawable) bitmap = ((FilterDrawable)getDrawable()).getBitmap();
    if (bitmap == null && getContext() instanceof PhotoEditActivity) {
      bitmap = ((PhotoEditActivity)getContext()).getBitmap();
      if (bitmap == null || bitmap.isRecycled()) {
        return null;
      }
    }
    return bitmap;
  }

  public PhotoMaskDrawable getMask() {
    return mask;
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Any exception in this block skips the rest of the draw.
    try {
      // Multiplying by transparent clears the canvas to alpha 0, so the mask is drawn onto an
      // empty layer.
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
      if (mask != null)
        mask.draw(canvas);
      FilterDrawable drawable = (FilterDrawable)getDrawable();
      // DST_ATOP keeps the photo's own alpha, showing its pixels where the canvas is still clear
      // and keeping the mask colour over it elsewhere.
      if (drawable != null) drawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
      super.onDraw(canvas);
    } catch (Exception e) {
      return;
    }
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right,
                          int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Bounds use getWidth and getHeight, which are only settled after layout.
    setMaskBounds(percentBounds);
    setMaskAlpha(percentAlpha);
  }

  @Override
  public void setBackgroundColor(int color) {
    super.setBackgroundColor(color);
    // super stores the new colour first, so recolouring the mask picks it up while keeping the
    // same alpha fraction.
    setMaskAlpha(percentAlpha);
  }

  /**
   * The mask gets no bounds or colour here. A fresh mask has no path and draws nothing until
   * setMaskBounds or a layout pass runs, and it has no colour until setMaskAlpha runs.
   */
  public void setMask(PhotoMaskDrawable mask) { this.mask = mask; }

  public void setMaskAlpha(float percent) {
    this.percentAlpha = percent;
    if (mask != null) {
      // percent 0..1 maps to alpha 0..255 (0.5 gives 127), which is shifted into the top byte and
      // replaces the alpha of color.
      int alpha = (int) (percent * 255);
      mask.setColor((this.color & 0x00FFFFFF) | (alpha << 24));
    }
  }

  /**
   * Stores the fraction and applies it to the current view size.
   */
  public void setMaskBounds(float percentBounds) {
    this.percentBounds = percentBounds;
    setMaskBounds(percentBounds, getWidth(), getHeight(), mask);
  }
}
