/*
 * A full-screen FrameLayout panel that skews a photo horizontally and vertically and rotates it,
 * all driven by one PercentScroller slider. The slider's position is stored per mode, and `state`
 * picks which of the three values it writes. Each change rebuilds one combined matrix and hands it
 * to PhotoImageViewSkew for a live preview. show() attaches the panel to the activity's center
 * view and puts a grid toggle in its header. Apply builds a PhotoSkewAction on a worker thread,
 * records it in history and posts the new bitmap back to the main thread; cancel and back only
 * detach the panel. When `Utils.userOnlineOrNot` returns true, init() also requests a small native
 * app-install ad for the banner frame.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.UtilsRect;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.PercentScroller;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoSkewAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;

/**
 * The panel reads `activity` when laying out, applying and cancelling, so show() or setActivity()
 * must run before any of these.
 */
public class PhotoSkewViewFragment extends FrameLayout implements
    View.OnClickListener,
    PercentScroller.Listener,
    PhotoIBitmapLoadListener
{
  /**
   * Cleared by onApplay() so that clicks are ignored while the worker thread runs. Only the
   * failure paths of AdjustApplyTask set it back to true; the success path closes the panel.
   */
  protected boolean isClickable = true;
  private AdView adview_google;
  private FrameLayout relative_banner_ad;
  protected PhotoEditActivity activity;
  protected PercentScroller percentScroller;
  private boolean isCanceled = false;

  private View toolbarView;
  private View cancelView;
  private View applayView;

  private View switcherVertical;
  private View switcherHorizontal;
  private View switcherRotate;
  private PhotoImageViewSkew imageView;
  private ImageView gridView;
  private PhotoGreedDrawer greedDrawer;

  private Context context;

  /**
   * Selects which percent field onPercentChanged writes. It also selects which stored value a
   * switcher click loads back into the slider.
   */
  private State       state             = State.horizontal;

  enum State
  {
    horizontal,
    vertical,
    rotate
  }


  /**
   * 0.5 is neutral for every mode. For skew, a value above or below 0.5 picks the direction and
   * its distance from 0.5 sets the strength. For rotation it maps to (p - 0.5) * 50 degrees, so
   * the slider covers -25 to 25 degrees.
   */
  private float       percentHorizontal = .5f;
  private float       percentRotate     = .5f;
  private float       percentVertical   = .5f;


  public PhotoSkewViewFragment(Context context) {
    super(context);
    init();
  }

  public PhotoSkewViewFragment(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public PhotoSkewViewFragment(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * A back-key press closes the panel and consumes the key. Every other key returns false without
   * calling super, so child views never receive key events.
   */
  @Override public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      this.close();
      return true;
    }
    return false;
  }

  // Scale needed so the rotated image still covers its original bounds.
  public float getScaleNeeded(float angle, RectF currentRect) {
    // Works in rect-local coordinates with the origin at 0,0, so only the rect's size matters. The
    // inverse rotation maps three corners back into the unrotated frame, and each corner that
    // lands outside can raise the scale through scaleDot, starting from 1.
    Matrix inverseMatrix   = new Matrix();
    Matrix currentMatrix   = new Matrix();

    currentMatrix.postRotate(angle, currentRect.width() * 0.5f, currentRect.height() * 0.5f);
    currentMatrix.invert(inverseMatrix);

    float[] rectPoints = new float[6];
    rectPoints[0] = 0;
    rectPoints[1] = 0;

    rectPoints[2] = currentRect.width();
    rectPoints[3] = 0;

    rectPoints[4] = 0;
    rectPoints[5] = currentRect.height();

    inverseMatrix.mapPoints(rectPoints);

    float scale = 1.0f;
    scale = scaleDot(rectPoints[0], rectPoints[1], scale, currentRect);
    scale = scaleDot(rectPoints[2], rectPoints[3], scale, currentRect);
    scale = scaleDot(rectPoints[4], rectPoints[5], scale, currentRect);
    return scale;
  }

  /**
   * Called once the activity's bitmap has loaded. It shows the bitmap and hides the overlay that
   * show() displays when no bitmap was ready yet.
   */
  @Override public void onBitmapLoadedComplete() {
    setBitmap(activity.getBitmap());
    activity.hideWater();
  }

  /**
   * The checks are separate ifs, not else-ifs. A switcher click restores that mode's stored
   * percent into the slider, so every mode keeps its own position across switches.
   */
  @Override public void onClick(View v) {
    if (isClickable) {
      if (applayView == v) {
        onApplay();
      }
      if (cancelView == v) {
        close();
      }
      if (gridView == v) {
        switchGreed();
      }

      if (switcherHorizontal == v) {
        state = State.horizontal;
        percentScroller.setPercent(percentHorizontal);
      }

      if (switcherVertical == v) {
        state = State.vertical;
        percentScroller.setPercent(percentVertical);
      }

      if (switcherRotate == v) {
        state = State.rotate;
        percentScroller.setPercent(percentRotate);
      }
    }
  }

  /**
   * Only the current mode's field changes. The whole matrix is then rebuilt from all three fields,
   * so the skew and rotation values add up rather than replacing each other.
   */
  @Override public void onPercentChanged(double percent) {
    switch (state) {
      case horizontal:
        percentHorizontal = (float) percent;
        break;
      case vertical:
        percentVertical = (float) percent;
        break;
      case rotate:
        percentRotate = (float) percent;
        break;
    }

    updateFilterValues();
    imageView.invalidate();
  }

  public void setActivity(PhotoEditActivity photoEditActivity) {
    activity = photoEditActivity;
  }

  public void setBitmap(Bitmap bitmap) {
    imageView.setImageBitmap(bitmap);
  }

  /**
   * The activity must be set before setBitmap reads its bitmap. Focus is requested so that
   * dispatchKeyEvent receives the back key. If the bitmap is still null, the overlay stays up
   * until onBitmapLoadedComplete fires.
   */
  public void show(PhotoEditActivity photoEditActivity) {
    setActivity(photoEditActivity);
    setBitmap(activity.getBitmap());
    activity.getCenterView().addView(this);
    activity.setBackAndShareVisibility(GONE);
    setFocusable(true);
    setFocusableInTouchMode(true);
    requestFocus();
    initGridSwitcher(photoEditActivity);
    if (activity.getBitmap() == null) {
      activity.showWater();
    }
  }

  protected void close() {
    onCancel();
  }

  /**
   * The action receives the inverse of the rotation matrix and the full result matrix, each paired
   * with the image view's current bitmap rect.
   */
  protected PhotoAction getAdjustAction() {
    PhotoSkewAction adjustAction = new PhotoSkewAction();
    RectF bitmapRect = imageView.getBitmapRect();

    Matrix rotationMatrix    = getRotationMatrix();
    Matrix inverseMAtrix     = new Matrix();

    rotationMatrix.invert(inverseMAtrix);
    adjustAction.setTransformRotation(inverseMAtrix, bitmapRect);
    adjustAction.setResultMatrix(getResultMatrix(), bitmapRect);
    return adjustAction;
  }

  /**
   * Builds an AdLoader for the `Utils.Native` unit. A loaded app-install ad is inflated into a
   * view that replaces everything in the banner frame, and a failed load is ignored.
   */
  public void AppInstallAdSmall() {
    AdLoader.Builder builder = new AdLoader.Builder(context, Utils.Native);
    builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
      @Override public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
        NativeAppInstallAdView adView = (NativeAppInstallAdView)LayoutInflater.from(getContext()).inflate(R.layout.item_download_small_banner, null);
        populateAppInstallAdView(appInstallAd, adView);
        relative_banner_ad.removeAllViews();
        relative_banner_ad.addView(adView);
      }
    });

    AdLoader adLoader = builder.withAdListener(new AdListener() {
      @Override public void onAdFailedToLoad(int errorCode) {
      }
    }).build();

    adLoader.loadAd(new AdRequest.Builder().build());
  }

  /**
   * Binds each asset view by id before filling its text or drawable. The main image is set only
   * when the ad has at least one image, and setNativeAd is called last, once all views are
   * populated.
   */
  private void populateAppInstallAdView(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {


    adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
    adView.setImageView(adView.findViewById(R.id.appinstall_image));
    adView.setBodyView(adView.findViewById(R.id.appinstall_body));
    adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));


    adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

    ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());

    ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
    ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());


    ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

    List<NativeAd.Image> images = appInstallAd.getImages();

    if (images.size() > 0) {
      ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
    }


    adView.setNativeAd(appInstallAd);
  }

  /**
   * The ad request sits inside a try, so any exception it throws only skips the ad and the rest of
   * the view wiring still runs. The grid switcher is not wired here because it lives in the
   * activity header, which show() inflates.
   */
  protected void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_distortion_rotate, this);
    context = getContext();
    relative_banner_ad = (FrameLayout)findViewById(R.id.relative_banner_ad);
    try {
      if (Utils.userOnlineOrNot(context)) {
        AppInstallAdSmall();
      }
    } catch (Exception e) {
      new StringBuilder().append(e.getMessage()).toString();

    }
    imageView = (PhotoImageViewSkew) findViewById(R.id.gl_surface_view);
    toolbarView = findViewById(R.id.toolbar);
    cancelView = findViewById(R.id.tool_cancel);
    applayView = findViewById(R.id.tool_applay);
    percentScroller = (PercentScroller) findViewById(R.id.percentScroller);


    greedDrawer = new PhotoGreedDrawer(getContext());

    switcherHorizontal = findViewById(R.id.horizontal);
    switcherVertical = findViewById(R.id.vertical);
    switcherRotate = findViewById(R.id.rotate);

    imageView.setGreedDrawer(greedDrawer);


    switcherHorizontal.setOnClickListener(this);
    switcherVertical.setOnClickListener(this);
    switcherRotate.setOnClickListener(this);

    applayView.setOnClickListener(this);
    cancelView.setOnClickListener(this);


    toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));

    percentScroller.setListener(this);
    // The listener consumes every touch on the image view. setThis gives the image view a
    // reference back to this panel.
    imageView.setOnTouchListener(new PercentTouchListener());
    imageView.setThis(this);
  }

  /**
   * Blocks further clicks and shows the overlay, then moves the bitmap transform off the main
   * thread.
   */
  protected void onApplay() {
    isClickable = false;
    activity.showWater();
    Thread thread = new Thread(new AdjustApplyTask());
    thread.start();
  }

  /**
   * All three outcomes (success, null or recycled result, thrown error) post back to the main
   * looper, because the activity and views are touched there. Only a usable bitmap is added to
   * history and set on the activity, and every path ends with close().
   */
  class AdjustApplyTask implements Runnable {
    public void run() {
      try {
        activity.clearFingerMaskCache();
        final PhotoAction action = getAdjustAction();
        final Bitmap bitmap = action.apply(imageView.getBitmap());

        if (bitmap != null && !bitmap.isRecycled()) {
          activity.getHistory().addAction(action);
          Handler handler = new Handler(Looper.getMainLooper());
          handler.post(new Runnable() {
            @Override public void run() {
              activity.setBitmap(bitmap);
              activity.hideWater();
              close();
            }
          });
        } else {
          Handler handler = new Handler(Looper.getMainLooper());
          handler.post(new Runnable() {
            @Override public void run() {
              isClickable = true;
              activity.hideWater();
              close();
            }
          });
        }
      } catch (final Throwable e) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override public void run() {
            isClickable = true;
            e.printStackTrace();
            activity.hideWater();
            close();
          }
        });
      }
    }
  }

  /**
   * Detaches the panel from its parent, restores the back and share buttons, and removes the grid
   * switcher that show() added to the header.
   */
  protected void onCancel() {
    isCanceled = true;
    if (getParent() instanceof ViewGroup) {
      ((ViewGroup) getParent()).removeView(this);
    }
    activity.setBackAndShareVisibility(VISIBLE);
    activity.getHeaderLayout().removeView(gridView);
    activity.hideWater();
  }

  /**
   * When the layout changes, the current bitmap is set again so the image view can lay it out for
   * the new size. A null or recycled bitmap is skipped.
   */
  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (changed) {
      Bitmap bitmap = activity.getBitmap();
      if (bitmap != null && !bitmap.isRecycled()) {
        setBitmap(bitmap);
      }
    }
  }

  /**
   * Builds the preview and result transform from the current bitmap rect and the three stored
   * percents.
   */
  private Matrix getResultMatrix() {
    RectF toRect = imageView.getBitmapRect();
    RectF fromRect = new RectF(0, 0, 1, 1);

    Matrix destViewMatrix = new Matrix();
    Matrix srcViewMatrix = new Matrix();

    destViewMatrix.setRectToRect(toRect, fromRect, Matrix.ScaleToFit.FILL);
    srcViewMatrix.setRectToRect(fromRect, toRect, Matrix.ScaleToFit.FILL);

    Matrix rotateResultMatrix   = getRotationMatrix();
    Matrix horizontalSkewMatrix = new Matrix();

    // At exactly 0.5, neither branch runs and the skew stays identity. Example: for a 300x600 rect
    // at 0.8, factor = 0.6 and len = 300 / 3 * 0.6 = 60, so corners 1 and 2 each move 60 in x and
    // y. The mapping from the four unchanged corners to the moved ones becomes the skew.
    if (percentHorizontal > 0.5f) {
      float factor = (percentHorizontal - 0.5f) * 2;
      PointF[] from = UtilsRect.rectToPoints(toRect);
      PointF[] to = UtilsRect.rectToPoints(toRect);
      float len = Math.min(toRect.width(), toRect.height()) / 3f * factor;
      to[1].x += len;
      to[1].y -= len;
      to[2].x += len;
      to[2].y += len;
      horizontalSkewMatrix = UtilsRect.getMatrixPolyToPoly(from, to);
    }
    else if (percentHorizontal < 0.5f) {
      float factor = (0.5f - percentHorizontal) * 2;
      PointF[] from = UtilsRect.rectToPoints(toRect);
      PointF[] to = UtilsRect.rectToPoints(toRect);
      float len = Math.min(toRect.width(), toRect.height()) / 3f * factor;
      to[0].x -= len;
      to[0].y -= len;
      to[3].x -= len;
      to[3].y += len;
      horizontalSkewMatrix = UtilsRect.getMatrixPolyToPoly(from, to);
    }

    Matrix verticalSkewMatrix = new Matrix();
    // Same scheme on the other axis. Above 0.5 it moves corners 0 and 1, and below 0.5 it moves
    // corners 2 and 3.
    if (percentVertical > 0.5f) {
      float factor = (percentVertical - 0.5f) * 2;
      PointF[] from = UtilsRect.rectToPoints(toRect);
      PointF[] to = UtilsRect.rectToPoints(toRect);
      float len = Math.min(toRect.width(), toRect.height()) / 3f * factor;
      to[0].x -= len;
      to[0].y -= len;
      to[1].x += len;
      to[1].y -= len;
      verticalSkewMatrix = UtilsRect.getMatrixPolyToPoly(from, to);
    }
    else if (percentVertical < 0.5f) {
      float factor = (0.5f - percentVertical) * 2;
      PointF[] from = UtilsRect.rectToPoints(toRect);
      PointF[] to = UtilsRect.rectToPoints(toRect);
      float len = Math.min(toRect.width(), toRect.height()) / 3f * factor;
      to[2].x += len;
      to[2].y += len;
      to[3].x -= len;
      to[3].y += len;
      verticalSkewMatrix = UtilsRect.getMatrixPolyToPoly(from, to);
    }

    // postConcat applies the horizontal skew first, then the vertical skew, then the rotation.
    // Changing this order changes the result, because matrix products don't commute.
    Matrix resultMatrix = new Matrix();
    resultMatrix.postConcat(horizontalSkewMatrix);
    resultMatrix.postConcat(verticalSkewMatrix);
    resultMatrix.postConcat(rotateResultMatrix);

    return resultMatrix;
  }

  /**
   * Matrix.getValues fills the nine entries of the 3x3 matrix in row-major order, so n must be in
   * the range 0 to 8.
   */
  private float getValue(Matrix matrix, int n) {
    float [] values = new float[9];
    matrix.getValues(values);
    return values[n];
  }

  /**
   * The grid layout is inflated straight into the activity header, and the switcher is then looked
   * up there. onCancel removes it again.
   */
  private void initGridSwitcher(PhotoEditActivity activity) {
    LayoutInflater.from(getContext()).inflate(R.layout.photo_view_edit_distortion_grid, activity.getHeaderLayout());
    gridView = (ImageView) activity.getHeaderLayout().findViewById(R.id.grid_switcher);
    gridView.setOnClickListener(this);
  }

  /**
   * Each point can only raise the scale, never lower it. Only x < 0 and y <= 0 are measured.
   * Example: width 100 and x = -10 give (50 + 10) / 50 = 1.2. A y of exactly 0 yields 1, which
   * leaves the scale unchanged.
   */
  private float scaleDot(float x, float y, float scale, RectF currentRect) {
    if (x < 0) {
      float halfWidth = currentRect.width() / 2f;
      float tempScale = (halfWidth - x) / halfWidth;
      scale = tempScale > scale ? tempScale : scale;
    }
    if (y > 0) {
      return scale;
    } else {
      float halfHeight = currentRect.height() / 2f;
      float tempScale = (halfHeight - y) / halfHeight;
      return tempScale > scale ? tempScale : scale;
    }
  }

  /**
   * Cycles the grid's section count, redraws the image so the new grid shows, and swaps the toggle
   * icon to match.
   */
  private void switchGreed() {
    greedDrawer.switchSectionsCount();
    imageView.invalidate();
    gridView.setImageResource(greedDrawer.getIconResId());
  }

  private void updateFilterValues() {
    imageView.setImageMatrixSkew(getResultMatrix());
  }

  /**
   * Example: percentRotate 0.9 gives (0.4) * 50 = 20 degrees. The rotation and the cover scale
   * from getScaleNeeded both pivot on the rect's center, so the image stays centered as it turns.
   */
  private Matrix getRotationMatrix() {
    RectF currentRect = imageView.getBitmapRect();
    Matrix matrix = new Matrix();
    float angle = (percentRotate - 0.5f) * 50;
    matrix.postRotate(angle, currentRect.centerX(), currentRect.centerY());
    float scale = getScaleNeeded(angle, currentRect);
    matrix.postScale(scale, scale, currentRect.centerX(), currentRect.centerY());
    return matrix;
  }

  class PercentTouchListener implements OnTouchListener {
    private GPUImageFilter filterTemp = null;

    /**
     * Returns true for every event, so the image view consumes all touches that reach it.
     */
    public boolean onTouch(View v, MotionEvent event) {
      int action = event.getAction();
      if (action == MotionEvent.ACTION_UP ||
          action == MotionEvent.ACTION_CANCEL ||
          action == MotionEvent.ACTION_OUTSIDE) {
        if (filterTemp != null) {
          onPercentChanged(percentScroller.getPercent());
        }
      }
      return true;
    }
  }

  /**
   * Consumes all touches so they don't fall through to the views behind the panel in the
   * activity's center view.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    return true;
  }
}
