/*
 * Grants pro-build users their bundled products. isProVersion reads the isProVersion boolean
 * resource on each call, and unlockIfNeeded and addBoughtProductsIfNeeded act only when it returns
 * true. unlockIfNeeded turns ads off and records each default unlock SKU as purchased through
 * PhotoPurchaseManager. addBoughtProductsIfNeeded marks the same SKUs on an UpgradeBannerModel.
 * The constructor builds the settings and the purchase manager from the given context.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collection;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.UpgradeBannerModel;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;

public final class PhotoProUnlockManager {
    private Context context;
    private ArrayList<String> defaultUnlockSku = null;
    private SettingsApp settings;
    private PhotoPurchaseManager purchaseManager;

    public final Context getContext() {
        return this.context;
    }

    public final ArrayList<String> getDefaultUnlockSku() {
        return this.defaultUnlockSku;
    }

    public final SettingsApp getSettings() {
        return this.settings;
    }

    public final PhotoPurchaseManager getPurchaseManager() {
        return this.purchaseManager;
    }

    public final void unlockIfNeeded() {
        if (this.isProVersion()) {
            this.settings.setNoAds(true);
            // SKUs already recorded as purchased are skipped. The time of 0L never overwrites a
            // real date, because PhotoPurchaseManager.setPurchased keeps the larger of the given
            // and stored times.
            for (String sku : this.defaultUnlockSku) {
                String sku2 = sku;
                if (!this.purchaseManager.isPurchased(sku2)) {
                    this.purchaseManager.setPurchased(sku2, 0L);
                }
            }
        }
    }

    /**
     * Checks only the default unlock list, not stored purchases, and ignores whether the build is
     * pro.
     */
    public final boolean isPurchased(String sku) {
        ArrayList<String> arrayList = this.defaultUnlockSku;
        return arrayList.contains(sku);
    }

    public final void addBoughtProductsIfNeeded(UpgradeBannerModel model) {
        // Non-pro builds leave the model untouched.
        if (!this.isProVersion()) return;
        if (model != null) {
            Iterable iterable = model.getProducts();
            if (iterable != null) {
                for (Object element : iterable) {
                    UpgradeBannerModel.Product product = (UpgradeBannerModel.Product) element;
                    if (product != null) {
                        product.getSystem_name();
                    }
                }
            }
        }
        if (model != null) {
            // Each default SKU is handed to addByed whether or not the model lists it as a
            // product.
            for (String sku : this.defaultUnlockSku) {
                model.addByed(sku);
            }
        }
        if (model != null) {
            Iterable iterable = model.getProducts();
            if (iterable != null) {
                for (Object element : iterable) {
                    UpgradeBannerModel.Product product = (UpgradeBannerModel.Product) element;
                    ((Collection) null).add(product != null ? product.getSystem_name() : null);
                }
            }
        }
    }

    public final boolean isProVersion() {
        // The resource is read on each call rather than cached.
        Resources resources = this.context.getResources();
        return resources.getBoolean(R.bool.isProVersion);
    }

    /**
     * The purchase manager and the settings each wrap the same context that is stored in this
     * object.
     */
    public PhotoProUnlockManager(Context context) {
        PhotoPurchaseManager photoPurchaseManager = new PhotoPurchaseManager(context);
        this.purchaseManager = photoPurchaseManager;
        SettingsApp settingsApp = new SettingsApp(context);
        this.settings = settingsApp;
        this.context = context;
    }
}
