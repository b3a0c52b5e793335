/*
 * Handles a tap on a scheduled push by reading an int "pushType" extra, which defaults to 0. Type
 * -1 cancels all schedules and opens nothing. Types 0 through 4 bring PhotoHomeActivity forward:
 * types 1 and 2 also open the upgrade banner, type 3 opens the shop, and type 4 forces a news
 * check when an activity was already started. Type 1 also restarts the sale and broadcasts an
 * event for the pro button. Any other value does nothing.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoNewsManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.UpgradeBannerModel;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_upgrade.PhotoUpgradeBannerActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoShopActivity;

public class PhotoSchedulePushClickReceiver extends BroadcastReceiver {
    private static final String TAG = "PhotoSchedulePushClickReceiver";

    @Override
    public void onReceive(Context context, Intent pushIntent) {
        int pushType = 0;
        if (pushIntent != null && pushIntent.getExtras() != null) {
            pushType = pushIntent.getExtras().getInt("pushType", 0);
        }

        // The MAIN action and LAUNCHER category match a launcher tap, and REORDER_TO_FRONT brings
        // an existing home activity forward. NEW_TASK is required when starting an activity from a
        // non-activity context.
        Intent intent = new Intent(PhotoBaseApplication.getInstance(), PhotoHomeActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Checked before any activity is started, so a -1 push never opens the app.
        if (pushType == -1) {
            PhotoScheduleManager photoScheduleManager = new PhotoScheduleManager(context);
            photoScheduleManager.cancelSchedules();
            return;
        }

        if (pushType == 0) {
            PhotoBaseApplication.getInstance().startActivity(intent);
        }
        else if (pushType == 2) {
            PhotoBaseApplication.getInstance().startActivity(intent);
            PhotoUpgradeBannerActivity.showFromPush(PhotoBaseApplication.getInstance());
        }
        else if (pushType == 1) {
            // The sale start is saved before the banner is shown.
            startSaleImmediate(context);

            PhotoBaseApplication.getInstance().startActivity(intent);
            PhotoUpgradeBannerActivity.showFromPush(PhotoBaseApplication.getInstance());
            context.sendBroadcast(new Intent("pic.photoeditor.collagemaker.EVENT_UPDATE_PRO_BUTTON"));
        }
        else if (pushType == 3) {
            PhotoBaseApplication.getInstance().startActivity(intent);
            PhotoShopActivity.showFromPush(PhotoBaseApplication.getInstance());
        }
        else if (pushType == 4) {
            boolean isAppActive = false;
            // Read before startActivity, so it shows whether an activity was started before this
            // tap; news is checked only then.
            if (PhotoBaseApplication.getInstance().getActivityResumeAdListener().getStarted() > 0) isAppActive = true;
            PhotoBaseApplication.getInstance().startActivity(intent);
            if (isAppActive) {
                PhotoNewsManager photoNewsManager = new PhotoNewsManager();
                photoNewsManager.checkNews(context, true);
            }
        }
    }

    /**
     * Increments the stored banner show count from the model's current value, sets the sale start
     * to now and saves the model. For example, a value of 2 is saved through setUpgradeBannerShows
     * as 3. A null model leaves the settings untouched.
     */
    private void startSaleImmediate(Context context) {
        SettingsApp settingsApp = new SettingsApp(context);
        UpgradeBannerModel upgradeBannerModel = settingsApp.getUpgradeBannerModel();
        if (upgradeBannerModel != null) {
            int showsBeforeSaleValue = upgradeBannerModel.getShowsBeforeSaleValue();
            showsBeforeSaleValue++;
            settingsApp.setUpgradeBannerShows(showsBeforeSaleValue);

            long now = System.currentTimeMillis();
            upgradeBannerModel.setSaleStartTime(now);
            settingsApp.setUpgradeBannerModel(upgradeBannerModel);
        }
    }
}
