/*
 * Drives the rotate-and-distort toolbar of the photo editor. init looks up thirteen buttons under
 * a root view and registers this object as their click listener, and onClick routes each click to
 * one tool. Flips and the quarter turn replace the bitmap shown in the ImageView and hand the new
 * bitmap to the activity. Skew, bulge, fish-eye, anaglif and the other tools instead open a
 * fragment over the activity that does the editing. Flips are recorded in the activity history as
 * matrix actions on the unit square, while the quarter turn is recorded by rotate90 and carried
 * out through startModify.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import filters.TransformableDrawable;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageBulgeDistortionFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageFishEyeFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageSkewHorizontalFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageSkewVerticalFilter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoBitmapTransformAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoAdjuster;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoDistortionViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoDistortionViewFragmentGalexyY;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoElipseViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoFingerViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoFishEyeDistortionViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoFishEyeDistortionViewFragmentGalexyY;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoMeshDistortion;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoRotateViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoSkewViewFragment;

public class PhotoToolRotateController implements View.OnClickListener {
  private ImageView imageView;
  private View buttonRotate;
  private View buttonMirrowHorizontal;
  private View buttonMirrowVertical;
  private View buttonSmart;
  private View buttonSkewVertical;
  private View buttonSkewHorizontal;
  private View buttonSkew;
  private View buttonMesh;
  private View buttonFishEye;
  private View buttonBubble;
  private View buttonAnaglif;
  private View buttonShiftChannels;
  private View buttonFinger;
  private PhotoEditActivity activity;
  /**
   * Holds the most recent rotation task so startModify can flag it as canceled before replacing
   * it; null until the first quarter turn.
   */
  private CancelableModifyTask cancelableModifyTask;

  /**
   * Mirrors the shown bitmap left to right through a PhotoBitmapTransformAction, then shows the
   * result, records the action in history and passes the bitmap to the activity, in that order; a
   * missing or recycled bitmap makes it do nothing.
   */
  private void flipHorizontal() {
    Matrix matrix = new Matrix();
    // The pivot 0.5, 0.5 is the centre of the unit rect given to the action below, so a point at x
    // 0.2 lands at x 0.8 and the image stays in place.
    matrix.preScale(-1, 1, 0.5f, 0.5f);
    PhotoBitmapTransformAction action = new PhotoBitmapTransformAction();
    action.setMatrix(matrix, new RectF(0, 0, 1, 1));
    Bitmap bitmap = getBitmapFromView();
    if (bitmap != null && !bitmap.isRecycled()) {
      try {
        Bitmap newBitmap = action.apply(bitmap);
        imageView.setImageBitmap(newBitmap);
        activity.getHistory().addAction(action);
        activity.setBitmap(newBitmap);
      } catch (IOException e) {
        if (activity != null) {
          activity.showNoSpaceDialog(false, action, e);
        }
        return;
      }
    }
  }

  /**
   * Same steps as flipHorizontal, but preScale(1, -1) about the centre mirrors top to bottom,
   * taking y 0.2 to y 0.8.
   */
  private void flipVertical() {
    Matrix matrix = new Matrix();
    matrix.preScale(1, -1, 0.5f, 0.5f);
    PhotoBitmapTransformAction action = new PhotoBitmapTransformAction();
    action.setMatrix(matrix, new RectF(0, 0, 1, 1));
    Bitmap bitmap = getBitmapFromView();
    if (bitmap != null && !bitmap.isRecycled()) {
      try {
        Bitmap newBitmap = action.apply(bitmap);
        imageView.setImageBitmap(newBitmap);
        activity.getHistory().addAction(action);
        activity.setBitmap(newBitmap);
      } catch (IOException e) {
        if (activity != null) {
          activity.showNoSpaceDialog(false, action, e);
        }
        return;
      }
    }
  }

  /**
   * Returns the bitmap behind the ImageView's drawable, or null when there is no drawable or it is
   * neither kind handled here. A drawable that passes both instanceof checks yields the
   * BitmapDrawable bitmap, because that check runs second.
   */
  private Bitmap getBitmapFromView() {
    Drawable drawable = imageView.getDrawable();
    Bitmap bitmap = null;
    if (drawable instanceof TransformableDrawable) {
      bitmap = ((TransformableDrawable) drawable).getSourceBitmap();
    }
    if (drawable instanceof BitmapDrawable) {
      bitmap = ((BitmapDrawable) drawable).getBitmap();
    }
    return bitmap;
  }

  /**
   * Must run before any click, since it stores the view and activity every tool reads; a missing
   * id under root makes it throw NullPointerException, because each found view gets a listener
   * right away.
   */
  public void init(View root, ImageView imageView, PhotoEditActivity activity) {
    this.imageView = imageView;
    this.activity = activity;
    buttonRotate = root.findViewById(R.id.tool_rotate_90);
    buttonMirrowHorizontal = root.findViewById(R.id.tool_rotate_mirrow_horizontal);
    buttonMirrowVertical = root.findViewById(R.id.tool_rotate_mirrow_veritcal);
    buttonSmart = root.findViewById(R.id.tool_rotate_smart);
    buttonSkewVertical = root.findViewById(R.id.tool_skew_vertical);
    buttonSkewHorizontal = root.findViewById(R.id.tool_skew_horizontal);
    buttonSkew = root.findViewById(R.id.tool_skew);
    buttonMesh = root.findViewById(R.id.tool_mesh);
    buttonFishEye = root.findViewById(R.id.tool_fish_eye);
    buttonBubble = root.findViewById(R.id.tool_bubble);
    buttonAnaglif = root.findViewById(R.id.tool_anaglif);
    buttonShiftChannels = root.findViewById(R.id.tool_shift_channels);
    buttonFinger = root.findViewById(R.id.tool_finger);
    buttonRotate.setOnClickListener(this);
    buttonMirrowHorizontal.setOnClickListener(this);
    buttonMirrowVertical.setOnClickListener(this);
    buttonSmart.setOnClickListener(this);
    buttonSkewVertical.setOnClickListener(this);
    buttonSkewHorizontal.setOnClickListener(this);
    buttonFishEye.setOnClickListener(this);
    buttonBubble.setOnClickListener(this);
    buttonAnaglif.setOnClickListener(this);
    buttonShiftChannels.setOnClickListener(this);
    buttonFinger.setOnClickListener(this);
    buttonSkew.setOnClickListener(this);
    buttonMesh.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Runs for every click before dispatch, whichever button was pressed.
    Utils.disableTemporary(v);
    if (v == buttonRotate) {
      rotate90();
    }
    if (v == buttonMirrowHorizontal) {
      flipHorizontal();
    }
    if (v == buttonMirrowVertical) {
      flipVertical();
    }
    if (v == buttonSmart) {
      startSmartRotate();
    }
    if (v == buttonSkewVertical) {
      startSkewVertical();
    }
    if (v == buttonSkewHorizontal) {
      startSkewHorizontal();
    }
    if (v == buttonSkew) {
      startSkew();
    }
    if (v == buttonMesh) {
      startMeshDistortion();
    }
    if (v == buttonFishEye) {
      startFishEye();
    }
    if (v == buttonBubble) {
      startBubble();
    }
    if (v == buttonAnaglif) {
      startAnaglif();
    }
    // The shift-channels and finger buttons open their fragments inline rather than through a
    // start method.
    if (v == buttonShiftChannels) {
      PhotoElipseViewFragment fragment = new PhotoElipseViewFragment(activity);
      fragment.show(activity);
    }
    if (v == buttonFinger) {
      PhotoFingerViewFragment fragment = new PhotoFingerViewFragment(activity);
      fragment.show(activity);
    }
  }

  /**
   * The history action gets the pixel-size rect, unlike the flips, which use the unit rect. The
   * action is recorded before the bitmap is rotated, so the undo preview saved by setBitmap goes to
   * it; if the rotation fails, it is taken out again. Any exception is logged and swallowed.
   */
  private void rotate90() {
    Matrix matrix = new Matrix();
    // A bare rotation about the origin; createBitmap in CancelableModifyTask sizes the output to
    // the rotated bounds, so a 400 by 300 bitmap comes back 300 by 400.
    matrix.postRotate(90);
    try {
      Bitmap bitmap = getBitmapFromView();
      if (bitmap != null && !bitmap.isRecycled()) {
        PhotoBitmapTransformAction action = new PhotoBitmapTransformAction();
        action.setRotate90(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        activity.getHistory().addAction(action);
        // startModify works on the calling thread, so by the next line the view shows either the
        // rotated bitmap or the original one.
        startModify(matrix);
        // The view still holding the same bitmap means the task was canceled, found no usable
        // bitmap, or caught an error.
        if (getBitmapFromView() == bitmap) {
          activity.getHistory().undoToAction(action);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Opens a distortion fragment with an anaglif filter; the GalexyY fragment class is chosen when
   * GPUImage.needsGalaxyYHack() returns true, the same choice startBubble and both skew starters
   * make.
   */
  private void startAnaglif() {
    PhotoDistortionViewFragment photoDistortionViewFragment =
        GPUImage.needsGalaxyYHack() ? new PhotoDistortionViewFragmentGalexyY(activity)
            : new PhotoDistortionViewFragment(activity);
    photoDistortionViewFragment.show(activity,
        new PhotoAdjuster<GPUImageAnaglifFilter>(new GPUImageAnaglifFilter()) {
          @Override
          public void adjust(double value) {
            // range is given bounds of -0.03 and 0.03 for the shift, so the shift can go either
            // way around zero.
            getFilter().setShift(range(value, -0.03, 0.03));
          }

          @Override
          public String getFilterTitle() {
            return "anaglifDistortion";
          }

          @Override
          public String getApplyText() {
            return "android.camly.ui.edit.3D.Apply";
          }
        });
  }

  private void startBubble() {
    PhotoDistortionViewFragment photoDistortionViewFragment =
        GPUImage.needsGalaxyYHack() ? new PhotoDistortionViewFragmentGalexyY(activity)
            : new PhotoDistortionViewFragment(activity);
    photoDistortionViewFragment.show(activity,
        new PhotoAdjuster<GPUImageBulgeDistortionFilter>(new GPUImageBulgeDistortionFilter()) {
          @Override
          public void adjust(double value) {
            // Bounds of -1 and 1 for the bulge force, symmetric around zero, unlike the skew
            // angles.
            getFilter().setForce(range(value, -1, 1));
          }

          @Override
          public String getFilterTitle() {
            return "bulgeDistortion";
          }

          @Override
          public String getApplyText() {
            return "android.camly.ui.edit.Distortion.Apply";
          }
        });
  }

  /**
   * Uses its own fish-eye fragment classes, again picking the GalexyY one when
   * GPUImage.needsGalaxyYHack() returns true.
   */
  private void startFishEye() {
    PhotoFishEyeDistortionViewFragment photoFishEyeDistortionViewFragment =
        GPUImage.needsGalaxyYHack() ? new PhotoFishEyeDistortionViewFragmentGalexyY(activity)
            : new PhotoFishEyeDistortionViewFragment(activity);
    photoFishEyeDistortionViewFragment.show(activity,
        new PhotoAdjuster<GPUImageFishEyeFilter>(new GPUImageFishEyeFilter()) {
          @Override
          public void adjust(double value) {
            // The square root is taken before range, so a value of 0.25 becomes 0.5 and 0.01
            // becomes 0.1; the upper bound 0.9f is a float widened to double.
            getFilter().setForce(range(Math.sqrt(value), 0.0, 0.9f));
          }

          @Override
          public String getFilterTitle() {
            return "fishEyeDistortion";
          }

          @Override
          public String getApplyText() {
            return "android.camly.ui.edit.Fisheye.Apply";
          }
        });
  }

  /**
   * Flags any earlier task as canceled, then creates and runs a new one with the given matrix; the
   * run finishes before this method returns.
   */
  private void startModify(Matrix matrix) {
    if (cancelableModifyTask != null) {
      cancelableModifyTask.cancel();
    }
    cancelableModifyTask = new CancelableModifyTask(matrix);
    cancelableModifyTask.start();
  }

  /**
   * One attempt to transform the shown bitmap by a matrix, replacing it in both the ImageView and
   * the activity on success.
   */
  class CancelableModifyTask {
    /**
     * AtomicBoolean makes a cancel set from another thread visible to start.
     */
    private AtomicBoolean isCanceled = new AtomicBoolean(false);
    /**
     * The constructor replaces this initial identity matrix with the one passed in.
     */
    private Matrix matrix = new Matrix();

    public CancelableModifyTask(Matrix matrix) {
      this.matrix = matrix;
    }

    public void cancel() {
      isCanceled.set(true);
    }

    public void start() {
      try {
        // The flag is read once, before any work, so a cancel that arrives after this check does
        // not stop the task.
        if (!isCanceled.get()) {
          Bitmap bitmap = getBitmapFromView();
          if (bitmap != null && !bitmap.isRecycled()) {
            // Builds a new bitmap and leaves the source alone, so if anything here throws, the
            // view keeps showing the old one.
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
            imageView.setImageBitmap(result);
            activity.setBitmap(result);
          }
        }
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  private void startSkewHorizontal() {
    PhotoDistortionViewFragment photoDistortionViewFragment =
        GPUImage.needsGalaxyYHack() ? new PhotoDistortionViewFragmentGalexyY(activity)
            : new PhotoDistortionViewFragment(activity);
    photoDistortionViewFragment.show(activity,
        new PhotoAdjuster<GPUImageSkewHorizontalFilter>(new GPUImageSkewHorizontalFilter()) {
          @Override
          public void adjust(double value) {
            // Skew angles get bounds of 0 and 2 through range, the same for the vertical skew.
            getFilter().setAngle(range(value, 0, 2));
          }

          @Override
          public String getFilterTitle() {
            return "skewHorizontalDistortion";
          }

          @Override
          public String getApplyText() {
            return "android.camly.ui.edit.DistortHor.Apply";
          }
        });
  }

  /**
   * Skew, mesh and smart rotate open fragments that take only the activity, with no adjuster.
   */
  private void startSkew() {
    PhotoSkewViewFragment fragment = new PhotoSkewViewFragment(activity);
    fragment.show(activity);
  }

  private void startMeshDistortion() {
    PhotoMeshDistortion fragment = new PhotoMeshDistortion(activity);
    fragment.show(activity);
  }

  private void startSkewVertical() {
    PhotoDistortionViewFragment photoDistortionViewFragment =
        GPUImage.needsGalaxyYHack() ? new PhotoDistortionViewFragmentGalexyY(activity)
            : new PhotoDistortionViewFragment(activity);
    photoDistortionViewFragment.show(activity,
        new PhotoAdjuster<GPUImageSkewVerticalFilter>(new GPUImageSkewVerticalFilter()) {
          @Override
          public void adjust(double value) {
            // Same bounds of 0 and 2 as the horizontal skew.
            getFilter().setAngle(range(value, 0, 2));
          }

          @Override
          public String getFilterTitle() {
            return "skewVerticalDistortion";
          }

          @Override
          public String getApplyText() {
            return "android.camly.ui.edit.DistortVert.Apply";
          }
        });
  }

  private void startSmartRotate() {
    PhotoRotateViewFragment photoRotateViewFragment = new PhotoRotateViewFragment(activity);
    photoRotateViewFragment.show(activity);
  }
}
