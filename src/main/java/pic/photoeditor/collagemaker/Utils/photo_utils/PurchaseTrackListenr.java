/*
 * Handles the result of a purchase-tracking API call. A failed or unconfirmed call clears the
 * old-purchases-sent flag in the app settings.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils;

import android.content.Context;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoApiListener;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoPurchaseTrackInvokerPhoto;

public class PurchaseTrackListenr
        implements PhotoApiListener<PhotoPurchaseTrackInvokerPhoto.Response> {
    private Context context;

    public PurchaseTrackListenr(Context context) {
        this.context = context;
    }

    public void onDataLoad(PhotoPurchaseTrackInvokerPhoto.Response response, Throwable error) {
        // An error, a missing response, or a null or false status all count as failure; only an
        // explicit true status leaves the flag unchanged.
        if (error != null || response == null || response.status == null || !response.status.booleanValue()) {
            new SettingsApp(context).setOldPurchasesSendToServer(false);
        }
    }
}
