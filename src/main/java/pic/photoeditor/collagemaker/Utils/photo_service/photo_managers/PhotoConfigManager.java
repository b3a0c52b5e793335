/*
 * Keeps the locally stored server config in step with the server and reads the list of shop
 * products the user has not yet viewed. updateConfig starts an asynchronous fetch. Its listener
 * saves the new data into SettingsApp, resets push counters, may show a one-time unlock dialog,
 * applies the free-products and no-ads flags, rebuilds push schedules and broadcasts two events.
 * getNotViewedCount and setViewed both work on the product list inside the stored config's shop
 * updates, so a fetch that replaces the config also replaces that list.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoApiListener;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoConfigGetInvokerPhoto;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_scheduler.PhotoScheduleManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.PhotoConfig;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;

public class PhotoConfigManager {
    private Context context;
    private boolean isProVersion;
    private SettingsApp settings;

    public PhotoConfigManager(Context context) {
        this.context = context;
        settings = new SettingsApp(context);
    }

    /**
     * Returns 0 when the config, its shop updates or their product list is missing.
     */
    public int getNotViewedCount() {
        int result = 0;
        PhotoConfig config = settings.getConfig();
        if (config != null && config.getShopUpdates() != null && config.getShopUpdates().getProducts() != null) {
            result = config.getShopUpdates().getProducts().size();
        }

        return result;
    }

    /**
     * Removes the sku from the stored list and writes the whole config back; an unknown sku or an
     * absent or empty list leaves storage untouched.
     */
    public void setViewed(String sku) {
        PhotoConfig config = settings.getConfig();
        if (config != null && config.getShopUpdates() != null && config.getShopUpdates().getProducts() != null && config.getShopUpdates().getProducts().size() > 0) {
            // Because the List is raw, contains and remove take the sku as an Object, and
            // remove(Object) drops only the first equal entry.
            List products = config.getShopUpdates().getProducts();
            if (products.contains(sku)) {
                products.remove(sku);
                settings.setConfig(config);
            }
        }
    }

    public void updateConfig() {
        new PhotoConfigGetInvokerPhoto(context, new ConfigLoadListener()).getConfig();
    }

    class ConfigLoadListener implements PhotoApiListener<PhotoConfig> {

        @Override
        public void onDataLoad(PhotoConfig data, Throwable ex) {
            // A fetch that fails skips every update below, leaving the stored settings as they
            // were.
            if (ex == null) {
                PhotoScheduleManager manager;
                try {
                    manager = new PhotoScheduleManager(context);
                    PhotoConfig config = settings.getConfig();
                    // The whole config is replaced only when nothing is stored yet or the new
                    // shop-updates date is later; for example, a stored date of 100 and a new date
                    // of 120 replaces it, while a new date of 100 keeps the old config and its
                    // viewed state. A null data throws at this comparison or at the next getter,
                    // and the catch below then ends the method.
                    if (config == null || config.getShopUpdates() == null || config.getShopUpdates().getDate() < data.getShopUpdates().getDate()) {
                        settings.setConfig(data);
                    }
                    // These fields are saved on every successful fetch, whatever the date check
                    // above decided.
                    settings.setAfterProducts(data.getAfterProducts());
                    settings.setGmvToken(data.getGmvToken());
                    settings.setGmvDisabled(data.isGmvDisabled());
                    settings.setAdPlacements(data.getAdPlacements());

                    PhotoConfig.PushConfig pushConfigCur = settings.getPushConfig();
                    PhotoConfig.PushConfig pushConfigNew = data.getPushConfig();
                    // A higher push id resets the shown counter; for example, a stored id of 4 and
                    // a new id of 5 sets it to 0. A missing current or new push config leaves the
                    // counter alone.
                    if (pushConfigNew != null && pushConfigCur != null && pushConfigNew.getIdValue() > pushConfigCur.getIdValue()) {
                        settings.setSchedulePushShowsCount(0);
                    }

                    // This field is assigned before the un-config block reads it, because any
                    // throw earlier in the try block returns before that block is reached.
                    isProVersion = context.getResources().getBoolean(R.bool.isProVersion);
                    // The FR config is kept only if it passes isSigned and the build is not pro.
                    // The dialog appears at most once, because the shown flag is saved right after
                    // show.
                    if (data != null && data.getFrConfig() != null && data.getFrConfig().isSigned(context) && !isProVersion) {
                        settings.setFrConfig(data.getFrConfig());
                        if (data.getFrConfig().getStatusSigned(context) && !settings.isFrConfigMessageShowed()) {
                            // On SDK 11 and above the two-argument constructor passes a theme id;
                            // older devices use the default theme.
                            AlertDialog.Builder build = Build.VERSION.SDK_INT >= 11 ? new AlertDialog.Builder(context, 2) : new AlertDialog.Builder(context);
                            build.setMessage(R.string.home_unlock_message);
                            build.setNeutralButton(R.string.edit_collage_notloaded_dialog_button_cancel, new CancelClickListener());
                            build.show();
                            settings.setFrConfigMessageShowed(true);
                        }
                    }
                } catch (Throwable e) {
                    // Returning here also skips the un-config flags, the schedule rebuild and both
                    // broadcasts.
                    e.printStackTrace();
                    return;
                }
                if (data != null && data.getUnConfig() != null && data.getUnConfig().isSigned(context) && !isProVersion) {
                    settings.setUnConfig(data.getUnConfig());
                    // The status sets two flags: 1 sets productsFree, 2 sets noAds, 3 sets both
                    // and 0 clears both. Any other value leaves both flags as they were, although
                    // the un config itself is still saved.
                    switch (data.getUnConfig().getStatus()) {
                        case 0:
                            settings.setProductsFree(false);
                            settings.setNoAds(false);
                            break;
                        case 1:
                            settings.setProductsFree(true);
                            settings.setNoAds(false);
                            break;
                        case 2:
                            settings.setProductsFree(false);
                            settings.setNoAds(true);
                            break;
                        case 3:
                            settings.setProductsFree(true);
                            settings.setNoAds(true);
                            break;
                    }
                }
                // Schedules are cancelled before the new push config is saved and rebuilt
                // afterwards, so updateSchedules runs with the new push config already stored.
                manager.cancelSchedules();
                settings.setPushConfig(data.getPushConfig());
                manager.updateSchedules();
                // Both broadcasts go out after every fetch that reaches this point, whether or not
                // any flag changed.
                context.sendBroadcast(new Intent("pic.photoeditor.collagemaker.EVENT_UPDATE_PRO_BUTTON"));
                context.sendBroadcast(new Intent("pic.photoeditor.collagemaker.PACK_BY"));
            }
        }

        /**
         * Only closes the dialog; dismissing it changes no setting.
         */
        class CancelClickListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        }
    }
}
