/*
 * Decides whether the user holds a subscription by matching purchase SKUs against the SKU list of
 * a subscription config read from SettingsApp when the object is built. A missing config falls
 * back to a new PhotoSubscriptionConfig, and a missing SKU list or main SKU falls back to an empty
 * list or a fixed yearly SKU. Checks run from isSubscriptionPurchased through
 * isSameOfSkusPurchased to isSkuPurchased for each SKU.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.UpgradeBannerModel;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Purchase;

public final class PhotoSubscriptionManagerHelper {
    private final PhotoSubscriptionConfig subscriptionConfig;
    private final SettingsApp settings;

    public PhotoSubscriptionManagerHelper(SettingsApp settings) {
        this.settings = settings;

        // The config is read only here and kept in a final field, so later changes to it in
        // settings are not seen by this object.
        PhotoSubscriptionConfig subscriptionConfig = this.settings.getSubscriptionConfig();
        this.subscriptionConfig = subscriptionConfig != null ? subscriptionConfig : new PhotoSubscriptionConfig();
    }

    public final List<String> getSubscriptionsSkus() {
        List<String> subscriptionsSkus = this.subscriptionConfig.getSubscriptionSkus();
        return subscriptionsSkus != null ? subscriptionsSkus : Collections.<String>emptyList();
    }

    public final String getMainSubscriptionSku() {
        String skuId = this.subscriptionConfig.getMainSubscriptionSku();
        return skuId != null ? skuId : "pro_subscription_yearly";
    }

    /**
     * A null list, null entries and null SKUs all count as no match, and a null skuId never
     * matches.
     */
    public final boolean isSkuPurchased(String skuId, List<? extends Purchase> purchases) {
        if (purchases == null) {
            purchases = Collections.emptyList();
        }

        // Collect the purchases whose SKU matches the requested one
        List<Purchase> matchingPurchases = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase != null) {
                String purchaseSku = purchase.getSku();
                if (purchaseSku != null && purchaseSku.equals(skuId)) {
                    matchingPurchases.add(purchase);
                }
            }
        }

        return matchingPurchases.size() > 0;
    }

    public final boolean isSameOfSkusPurchased(List<String> sourceSkus, List<? extends Purchase> purchases) {
        // sourceSkus must not be null; an empty list gives false, and the loop stops at the first
        // SKU found.
        for (String skuId : sourceSkus) {
            if (isSkuPurchased(skuId, purchases)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isSubscriptionPurchased(List<? extends Purchase> purchandedList) {
        return isSameOfSkusPurchased(getSubscriptionsSkus(), purchandedList);
    }

    public final boolean isSubscriptionPurchased() {
        boolean isPurchased = isSameOfSkusPurchased(getSubscriptionsSkus(), settings.getPurchasedSubscriptions());
        if (isPurchased) {
            return true;
        }
        // If no stored subscription matches, a bought upgrade banner still counts as subscribed.
        UpgradeBannerModel upgradeBannerModel = settings.getUpgradeBannerModel();
        return upgradeBannerModel != null && upgradeBannerModel.isBuyed();
    }
}
