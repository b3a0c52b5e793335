/*
 * Builds a map from a photo whose red channel gives an angle and whose blue and green channels
 * give a strength, then uses it to paint brush tiles onto a bitmap. The tiles are rotated and take
 * their color from the photo. initTensor must run first: it scales the photo down, runs the tensor
 * filter on the copy, and records the largest blue-green magnitude inside a border.
 * sortTensorPoints then turns each map pixel above a strength threshold into a PhotoTensorPoint,
 * caps their number by random picks, assigns brushes and sorts them weakest first. The static
 * drawBrushes stamps one tile per point onto a destination bitmap, sending previews through the
 * listener and stopping when the cancel flag is set.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.photo_tensor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.RenderScript;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Filter;
import pic.photoeditor.collagemaker.Utils.photo_utils.Logger;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_applyer.PhotoFilterApplyer;

public class PhotoDiffusionTask {

  private final Context context;
  private final Bitmap bitmapOrig;
  /**
   * Used twice: as the tensor filter's value, and as the fraction of the map's larger side that
   * countMaxForce skips at the border.
   */
  private final double tensorRadiusPercentage;
  /**
   * Threshold on force divided by maxTensorValue; sortTensorPoints drops points below it.
   */
  private double tensorForceMinPercentage;
  private Bitmap tensor;
  private List<PhotoTensorPoint> tensorPoints;
  /**
   * Divisor for the map size: 4 turns a 2000x1000 photo into a 500x250 map, and 0 throws
   * ArithmeticException.
   */
  private final int tensorScaleDown;
  /**
   * Integer maximum of the blue-green magnitude; it is never reset, so a second initTensor keeps
   * the larger of the old and new values.
   */
  private int maxTensorValue = 0;
  /**
   * Cap on kept points; if it is left at 0, sortTensorPoints ends with an empty list whenever any
   * point passed the threshold.
   */
  private int maxTensorPointsCount;
  private boolean isInited = false;
  /**
   * drawBrushes sends a preview after the 1st, 151st, 301st point and so on.
   */
  public static final int DIVISION_COEFFECIENT = 150;

  public PhotoDiffusionTask(Context context, Bitmap bitmapOrig, double tensorRadiusPercentage,
                            int tensorScaleDown) {
    this.context = context;
    this.bitmapOrig = bitmapOrig;
    this.tensorRadiusPercentage = tensorRadiusPercentage;
    this.tensorScaleDown = tensorScaleDown;
  }

  public Bitmap getBitmapOrig() {
    return bitmapOrig;
  }

  public List<PhotoTensorPoint> getTensorPoints() {
    return tensorPoints;
  }

  public void setTensorForceMinPercentage(double mtensorForceMinPercentage) {
    this.tensorForceMinPercentage = mtensorForceMinPercentage;
  }

  public void setMaxTensorPointsCount(int maxTensorPointsCount) {
    this.maxTensorPointsCount = maxTensorPointsCount;
  }

  private static void logMessage(String message) {
    Logger.logElapsedTime("PhotoDiffusionTask", message);
  }

  public boolean isInited() {
    return this.isInited;
  }

  /*
   *  Does not depend on Instance and we dont need to care that Instance exists or not.
   * */
  public static void drawBrushes(
      Bitmap bitmapDst,
      int[] brushResourcesId,
      int[] maskResourcesId,
      float scaleCoefficient,
      final AtomicBoolean isCancelled,
      float opacity,
      List<PhotoTensorPoint> tensorPoints,
      Context context,
      Bitmap bitmapSrc,
      PhotoDiffusionTaskListener listener) {

    if (isCancelled.get()) {
      return;
    }
    Paint paint = new Paint();
    paint.setAntiAlias(true);

    if (isCancelled.get()) {
      return;
    }

    if (tensorPoints == null || tensorPoints.size() <= 0) {
      return;
    }
    logMessage("drawBrushes start " );
    // Brush i and mask i load as a pair, so maskResourcesId needs at least as many entries as
    // brushResourcesId, and each point's brush index must be below that length.
    Bitmap[] brushes = new Bitmap[brushResourcesId.length];
    Bitmap[] mask = new Bitmap[maskResourcesId.length];
    for (int i = 0; i < brushResourcesId.length; ++i) {
      brushes[i] = ((BitmapDrawable) context.getResources().getDrawable(brushResourcesId[i]))
          .getBitmap();
      mask[i] = ((BitmapDrawable) context.getResources().getDrawable(maskResourcesId[i]))
          .getBitmap();
    }
    // One 40x80 scratch tile is reused for every point and refilled at the start of each
    // iteration.
    Bitmap colorTensor =
        Bitmap.createBitmap( 40, 80, Bitmap.Config.ARGB_8888);
    Canvas colorTensorCanvas = new Canvas(colorTensor);

    Rect srcRect = new Rect(0, 0, colorTensor.getWidth(), colorTensor.getHeight());
    // For a 1000x800 destination and scaleCoefficient 1, 1000*0.04/40 gives 1.0, so the tile lands
    // at 40x80 pixels before the point's own scale.
    float brushWidth =
        scaleCoefficient * (Math.max(bitmapDst.getWidth(), bitmapDst.getHeight()) * 0.04f /
               Math.min(colorTensor.getWidth(), colorTensor.getHeight()));

    Canvas canvas = new Canvas(bitmapDst);

    int counter = 0;
    for (PhotoTensorPoint point : tensorPoints) {
      // Positions below 1 keep these inside the destination; the source lookup is clamped because
      // getPixel throws outside the bitmap.
      int pixelCanvasX = (int) (1.0 * bitmapDst.getWidth() * point.getX());
      int pixelCanvasY = (int) (1.0  * bitmapDst.getHeight() * point.getY()) ;

      int pixelSrcX = (int) (1.0 * point.getX() * bitmapSrc.getWidth())  ;
      pixelSrcX = Utils.clamp(pixelSrcX, 0, bitmapSrc.getWidth() - 1);
      int pixelSrcY = (int) (1.0 * point.getY() * bitmapSrc.getHeight())  ;
      pixelSrcY = Utils.clamp(pixelSrcY, 0, bitmapSrc.getHeight() - 1);


      float angleDegrees = point.getAngleDegrees();
      int pointBrushIndex = point.getBrushIndex();

      Bitmap brush = brushes[pointBrushIndex];
      Bitmap maskBitmap = mask[pointBrushIndex];
      Matrix m = new Matrix();
      RectF src = new RectF(0, 0, brush.getWidth(), brush.getHeight());
      RectF dst = new RectF(0, 0, colorTensor.getWidth(), colorTensor.getHeight());
      // Mapping the tile rect onto itself leaves m as the identity, so brush and mask draw at
      // their own pixel size from the tile's top-left corner.
      m.setRectToRect(dst, dst, Matrix.ScaleToFit.CENTER);
      m.mapRect(dst);
      // The tile is filled with the sampled source color and kept only where the brush has alpha
      // (DST_IN). A one-pixel frame at its edges is cleared, then the mask is drawn over it with
      // normal blending.
      int color = bitmapSrc.getPixel(pixelSrcX, pixelSrcY);
      colorTensorCanvas.drawColor(color);
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
      colorTensorCanvas.drawBitmap(brush, m, paint);
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      colorTensorCanvas.drawRect(new RectF(0, 0, dst.left + 1, dst.bottom), paint);
      colorTensorCanvas.drawRect(new RectF(0, 0, dst.right, dst.top + 1), paint);
      colorTensorCanvas.drawRect(new RectF(dst.right - 1, 0, dst.right, dst.bottom), paint);
      colorTensorCanvas.drawRect(new RectF(0, dst.bottom - 1, dst.right, dst.bottom), paint);
      // The xfermode must be cleared here, or the mask and the final stamp would use CLEAR too.
      paint.setXfermode(null);
      colorTensorCanvas.drawBitmap(maskBitmap, m, paint);

      // save and restore keep each point's translate, rotate and scale from piling up across
      // points.
      canvas.save();
      canvas.translate(pixelCanvasX, pixelCanvasY);
      canvas.rotate(angleDegrees);
      // Stronger points draw smaller: forcePercent 0.3 gives scale 0.7, and anything at 0.9 or
      // above is held at 0.1.
      float scaleF = Math.max(0.1f, 1 - point.getForcePercent());
      canvas.scale(scaleF, scaleF);
      // Centers the tile on the point: 40/2 and 80/2 are integer halves times brushWidth, giving a
      // 40*brushWidth by 80*brushWidth rect.
      dst = new RectF(-colorTensor.getWidth() / 2 * brushWidth, -colorTensor.getHeight() / 2 * brushWidth,
          colorTensor.getWidth() / 2 * brushWidth, colorTensor.getHeight() / 2 * brushWidth);
      // opacity 0.5 gives alpha 127; alpha goes back to 255 so the next tile build is not faded.
      paint.setAlpha((int) (255 * opacity));
      canvas.drawBitmap(colorTensor, srcRect, dst, paint);
      paint.setAlpha(255);
      canvas.restore();
      if (counter % DIVISION_COEFFECIENT == 0) {
        if (listener != null) {
          listener.updateImage(bitmapDst);
        }
      }
      ++counter;

      // Checked after each stamp, so a cancel leaves bitmapDst partly painted.
      if (isCancelled.get()) {
        return;
      }
    }

    logMessage("drawBrushes end " );
  }

  /**
   * countMaxForce reads the tensor that createTensor sets, and isInited turns true only after both
   * finish.
   */
  public void initTensor() {
    createTensor();
    countMaxForce();
    isInited = true;
  }

  /**
   * Needs initTensor first, since it reads tensor and divides by maxTensorValue.
   */
  public void sortTensorPoints(int maxBrushIndex) {
    logMessage("sortTensorPoints start = " + tensorForceMinPercentage );

    tensorPoints = new ArrayList<PhotoTensorPoint>();
    for (int tensorPointX = 0; tensorPointX < tensor.getWidth(); ++tensorPointX) {
      for (int tensorPointY = 0; tensorPointY < tensor.getHeight(); ++tensorPointY) {
        // Red gives the angle (255 is 360 degrees, 128 about 180.7), and force is the blue-green
        // magnitude as in countMaxForce: blue 30 and green 40 give 50.
        int pixelColor = tensor.getPixel(tensorPointX, tensorPointY);
        float g = Color.red(pixelColor);
        float b = Color.blue(pixelColor);
        float r = Color.green(pixelColor);
        float force = (float) Math.sqrt(b * b + r * r);
        // Every pixel is tested, border included, so the ratio can exceed 1.0. If maxTensorValue
        // is 0, a nonzero force becomes infinity and passes, while zero gives NaN and fails.
        float normalizedForce = force / maxTensorValue;
        if (normalizedForce >= tensorForceMinPercentage) {
          tensorPoints
              .add(new PhotoTensorPoint(pixelColor, tensorPointX * 1.0 / tensor.getWidth(),
                  tensorPointY * 1.0 / tensor.getHeight(),
                  force  , (g * 360.0f / 255.0f)));
        }
      }
    }
    logMessage("sortTensorPoints readed = " + tensorPoints.size()  );
    // Each of the maxTensorPointsCount picks is independent, so the result has exactly that many
    // entries and a point can appear more than once.
    if (tensorPoints.size() > maxTensorPointsCount) {
      int initialLength = tensorPoints.size() ;
      List<PhotoTensorPoint> restrictedPoints = new ArrayList<PhotoTensorPoint>();
      for (int i = 0; i < maxTensorPointsCount; ++i) {
        int index = Utils.randomInt(initialLength);
        restrictedPoints.add(tensorPoints.get(index));
      }
      tensorPoints = restrictedPoints;
    }
    for (PhotoTensorPoint tensorPoint : tensorPoints) {
      tensorPoint.setBrushIndex(Utils.randomInt(maxBrushIndex));
      // forcePercent uses the threshold's divisor and later sets the tile scale in drawBrushes.
      tensorPoint.setForcePercent( tensorPoint.getForce()  / maxTensorValue );
    }
    logMessage("sortTensorPoints removed length = " + tensorPoints.size() );
    // Ascending force puts the strongest points last, so drawBrushes paints them on top;
    // Collections.sort is stable, so equal-force points keep their current order.
    Collections.sort(tensorPoints, new PhotoTensorPointComparator());
    logMessage("sortTensorPoints sorted");
    logMessage("sortTensorPoints end");
  }

  private void countMaxForce() {
    logMessage("createTensor countMaxForce");
    // The border is a fraction of the tensor's larger side.
    // If it reaches half a tensor side, nothing is scanned and the max stays 0.
    int widthOffset = (int) (tensorRadiusPercentage * Math.max(tensor.getWidth(), tensor.getHeight()));
    // With radius 0.1 on a 200x100 map the offset is 20, so x runs 20..179 and y 20..79.
    for (int tensorPointX = widthOffset; tensorPointX < tensor.getWidth() - widthOffset; ++tensorPointX) {
      for (int tensorPointY = widthOffset; tensorPointY < tensor.getHeight() - widthOffset; ++tensorPointY) {
        int pixelColor = tensor.getPixel(tensorPointX, tensorPointY);
        float g = Color.blue(pixelColor);
        float b = Color.green(pixelColor);
        float r = 0;
        // Red is left out; the int cast truncates, so a magnitude of 50.9 counts as 50.
        float force = (float) Math.sqrt(r * r + g * g + b * b);
        maxTensorValue = (int) Math.max(maxTensorValue, force);
      }
    }
    logMessage("createTensor countMaxForce = " + maxTensorValue );
  }

  private void createTensor() {
    logMessage("createTensor start = " + tensorRadiusPercentage);

    Effect tensorEffect = new Effect();
    tensorEffect.setType("tensorFilter");
    tensorEffect.setValue(tensorRadiusPercentage);
    Filter tensorFilter = new Filter();
    tensorFilter.setName("tensorFilter");
    tensorFilter.getEffects().add(tensorEffect);
    // The filter gets a downscaled, mutable ARGB_8888 copy, and bitmapOrig is not passed to it.
    Bitmap tensorBitmap =
        Bitmap.createScaledBitmap(bitmapOrig, bitmapOrig.getWidth() / tensorScaleDown,
            bitmapOrig.getHeight() / tensorScaleDown, true);


    Bitmap tensorCopy = tensorBitmap.copy(Bitmap.Config.ARGB_8888, true);

    // createScaledBitmap can return bitmapOrig itself when the size is unchanged; this check keeps
    // the caller's photo from being recycled.
    if (tensorBitmap != bitmapOrig && tensorBitmap != tensorCopy) {
      tensorBitmap.recycle();
    }
    // The RenderScript context lives only for the filter call and is destroyed once the result is
    // assigned.
    RenderScript rs = RenderScript.create(context);

    tensor =
        (new PhotoFilterApplyer())
            .applyFilter(tensorFilter, tensorCopy, new GPUImage(context), rs, context);
    rs.destroy();
   
    logMessage("createTensor end");
  }
}
