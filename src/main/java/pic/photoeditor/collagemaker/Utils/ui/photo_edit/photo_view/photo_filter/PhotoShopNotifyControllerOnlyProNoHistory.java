/*
 * Variant of the pro-only notice whose isShow ignores the pro-filters-paid flag. The notice stays
 * hidden when everything is free; otherwise it follows the same UpgradeBannerModel checks, with a
 * missing model meaning show.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.content.Context;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.UpgradeBannerModel;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;

public class PhotoShopNotifyControllerOnlyProNoHistory extends PhotoShopNotifyControllerOnlyPro{

    @Override
    protected boolean isShow(Context context) {
        SettingsApp settingsApp = new SettingsApp(context);
        UpgradeBannerModel upgradeBannerModel = settingsApp.getUpgradeBannerModel();
        settingsApp.getSharingsCount();
        settingsApp.getUpgradeBannerShows();

        settingsApp.getProFiltersPaid();
        boolean isAllFree = settingsApp.isAllFree();

        if (isAllFree) {
            return false;
        }

        if (upgradeBannerModel == null) {
            return true;
        }

        if (upgradeBannerModel.isShow()
                && !upgradeBannerModel.isByedAll()
                && !upgradeBannerModel.isBuyed()
                && !upgradeBannerModel.isDisabled()
                && !upgradeBannerModel.isInstalledAndFreeAll(context)) {
            return true;
        }

        return false;
    }
}
