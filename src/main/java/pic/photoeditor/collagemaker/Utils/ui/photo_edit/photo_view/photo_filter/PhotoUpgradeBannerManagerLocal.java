/*
 * Adds edit-screen behaviour to the upgrade banner manager. While packs are removed a waiting
 * indicator is shown. When the upgrade request finishes, the banner images are cached; then, on
 * the main thread, the indicator is hidden, the manager is torn down and the banner activity opens
 * if isShowNow allows. onCreate, called from the constructor, subscribes to activity results on a
 * PhotoBaseActivity and onDestroy unsubscribes, and each result is forwarded to the manager.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoUpgradeBannerManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.UpgradeBannerModel;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_upgrade.PhotoUpgradeBannerActivity;

public class PhotoUpgradeBannerManagerLocal extends PhotoUpgradeBannerManager {
  /**
   * One listener instance for the manager's life, so removeOnActivityResult gets the same object
   * that was added; field initializers run before the constructor body, so it exists when onCreate
   * registers it.
   */
  private PhotoEditActivity.OnActivityResultListener onActivityResultListener =
      new ActivityResultForwarder();

  public PhotoUpgradeBannerManagerLocal(Activity activity) {
    super(activity);
    onCreate();
  }

  private void showWaiter() {
    if (activity instanceof PhotoEditActivity) {
      ((PhotoEditActivity) activity).showWater();
    }
  }

  @Override public void onCreate() {
    super.onCreate();
    if (activity instanceof PhotoBaseActivity) {
      ((PhotoBaseActivity) activity).addOnActivityResult(onActivityResultListener);
    }
  }

  @Override public void removeUpDatePacks(UpgradeBannerModel upgradeBannerModel) {
    showWaiter();
    super.removeUpDatePacks(upgradeBannerModel);
  }

  /**
   * Runs on the cacher's handler and only hops to the main looper, where FinishUpgradeRunnable
   * hides the waiter, destroys the manager and may open the banner.
   */
  class MainLooperPoster implements Runnable {
    @Override public void run() {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new FinishUpgradeRunnable());
    }

    class FinishUpgradeRunnable implements Runnable {
      @Override public void run() {
        hideWaiter();
        PhotoUpgradeBannerManagerLocal.this.onDestroy();
        if (isShowNow(activity)) {
          PhotoUpgradeBannerActivity.show(PhotoUpgradeBannerActivity.StartType.new_, activity);
        }
      }
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (activity instanceof PhotoBaseActivity) {
      ((PhotoBaseActivity) activity).removeOnActivityResult(onActivityResultListener);
    }
  }

  /**
   * Without a model or its images there is nothing to show, so the waiter is hidden and the
   * manager destroyed at once.
   */
  @Override public void onUpgradeRequestFinish() {
    UpgradeBannerModel upgradeBannerModel = new SettingsApp(activity).getUpgradeBannerModel();
    if (upgradeBannerModel != null && upgradeBannerModel.getImages() != null) {
      PhotoBaseApplication.getInstance().getProImagesCacher().cacheImages(upgradeBannerModel.getImages());
      PhotoBaseApplication.getInstance()
          .getProImagesCacher()
          .getHandlerLazy()
          .post(new MainLooperPoster());
    } else {
      hideWaiter();
      onDestroy();
    }
  }

  private void hideWaiter() {
    if (activity instanceof PhotoEditActivity) {
      ((PhotoEditActivity) activity).hideWater();
    }
  }

  class ActivityResultForwarder implements PhotoEditActivity.OnActivityResultListener {
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
      PhotoUpgradeBannerManagerLocal.this.onActivityResult(requestCode, resultCode, data);
    }
  }
}
