/*
 * Records purchases in SettingsApp as a per-SKU flag plus a purchase time in seconds.
 * updatePurchases walks a billing Inventory and passes each Purchase to updatePurchase.
 * updatePurchase rejects entries without a SKU or a positive time, converts milliseconds to
 * seconds and stores the result through setPurchased.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers;

import android.content.Context;
import android.text.TextUtils;

import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Inventory;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Purchase;

public class PhotoPurchaseManager {
    private Context context;
    private SettingsApp settings;

    public PhotoPurchaseManager(Context context) {
        this.context = context;
        settings = new SettingsApp(context);
    }

    /**
     * return date of purchasing in seconds
     *
     * @param sku - product sku
     * @return long number of seconds
     */
    public long getPurchaseDate(String sku) {
        return settings.getPurchaseDate(sku);
    }

    /**
     * A purchase counts only with a non-empty sku and a positive time; a null purchase is
     * rejected.
     */
    private boolean isPurchaseCorrect(Purchase purchase) {
        if (purchase == null) {
            return false;
        }

        String sku = purchase.getSku();
        long time = purchase.getPurchaseTime();

        return !TextUtils.isEmpty(sku) && time > 0;
    }

    public boolean isPurchased(String sku) {
        return settings.isPurchased(sku);
    }

    public void setPurchased(String sku, long purchaseTime) {
        if (!TextUtils.isEmpty(sku)) {
            // The larger of the new and stored times wins; for example, a stored 1,000 with a new
            // 900 keeps 1,000, so an older report or a time of 0 never moves the date back. An
            // empty sku is ignored entirely.
            long finalPurchaseTime = Math.max(purchaseTime, getPurchaseDate(sku));
            settings.setPurchased(sku, true);
            settings.setPurchaseDate(sku, finalPurchaseTime);
        }

    }

    public void updatePurchase(Purchase purchase) {
        if (isPurchaseCorrect(purchase)) {
            String sku = purchase.getSku();
            // Integer division truncates, so 5,432 ms becomes 5 s.
            long time = purchase.getPurchaseTime() / 1_000; //seconds

            setPurchased(sku, time);
        }
    }

    public void updatePurchases(Inventory inventory) {
        // A null or empty inventory returns without touching settings.
        if (inventory == null || inventory.getAllPurchases() == null || inventory.getAllPurchases().size() == 0) {
            return;
        }

        for (Purchase purchase : inventory.getAllPurchases()) {
            updatePurchase(purchase);
        }
    }
}
