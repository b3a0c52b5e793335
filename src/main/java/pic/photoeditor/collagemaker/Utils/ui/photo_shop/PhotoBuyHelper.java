/*
 * Base purchase helper tied to one activity: it builds and checks developer payloads, validates
 * order ids against a stored token, and shows dialogs for billing failures. The protected on...
 * methods are callbacks that subclasses override. Several have empty bodies here, and the rest
 * show an alert built from string resources. onCreate and onDestroy are lifecycle hooks that the
 * owning activity calls around its own lifecycle. Every dialog and settings lookup uses the
 * activity passed to the constructor.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoGvmTrackInvokerPhoto;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.IabResult;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Inventory;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Purchase;

public class PhotoBuyHelper {

    private static final String TAG = "PhotoBuyHelper";

    boolean isDebug = true;

    private boolean isHelperInit = false;

    private Activity activity;

    // Request code for the purchase flow
    static final int RC_REQUEST = 10001;

    private List<Runnable> onHelperInitList = new ArrayList<>();

    public PhotoBuyHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows a one-button message dialog. Any Throwable, such as the window being gone while the
     * activity finishes, is printed rather than thrown, so callers need no guard.
     */
    void alert(String message) {
        try {
            AlertDialog.Builder bld = new AlertDialog.Builder(activity);
            bld.setMessage(message);
            bld.setNeutralButton("OK", null);
            bld.create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is the MD5 of the item id joined to a fixed suffix. The same SKU therefore
     * always yields the same value, and verifyDeveloperPayload can recompute it from the purchase
     * alone.
     */
    private String generateDeveloperPayload(String itemId) {
        String intexT = itemId + "PAYLOAD_SALT_PLACEHOLDER";
        String md5 = Utils.md5(intexT);
        return md5;
    }

    protected void onFailedToCreateIabHelper(IabResult result) {
        SettingsApp settings = new SettingsApp(activity);
        // The stored flag limits this alert to its first occurrence for these settings; later
        // failures are silent.
        if (!settings.getIsGoogleUnAvailablewShowed()) {
            settings.setIsGoogleUnAvailablewShowed(true);
            alert(activity.getString(R.string.shop_buy_error_dialog_market_not_exist));
        }
    }

    protected void onFailedToQueryInventory(IabResult result) {
        alert(activity.getString(R.string.shop_buy_error_dialog_items_lint_not_recived));
    }

    protected void onInventoryGet(Inventory inventory) {
        for (Purchase purchase : inventory.getAllPurchases()) {
        }
    }

    protected void onPurchaseConsume(Purchase purchase) {
    }

    protected void onPurchaseConsumeFiled(Purchase purchase, IabResult result) {
    }

    protected void onPurchaseApplay(Purchase purchase) {
    }

    protected void onPurchaseFailed(Purchase purchase) {
    }

    protected void onPurchaseVerifyFailed(Purchase purchase) {
        alert(activity.getString(R.string.shop_buy_error_dialog_verify_error));
    }

    /**
     * If a purchase is given, its order id is reported through the tracking invoker first. If that
     * call throws, the method returns without showing the dialog. A null purchase skips the report
     * but still shows the dialog, and the email then carries an empty transaction id.
     */
    protected void onPurchaseVerifyOrderIdFailed(final Purchase purchase) {
        if (purchase != null) {
            try {
                PhotoGvmTrackInvokerPhoto invoker = new PhotoGvmTrackInvokerPhoto(activity, null);
                invoker.sendOrderId(purchase.getOrderId());
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.shop_buy_error_dialog_verify_order_id_error);
        builder.setNeutralButton(R.string.shop_buy_error_dialog_verify_order_id_button_cancel, null);
        // The send-email button builds a support email. The subject carries the locale, OS
        // release, app version and product name, and the body carries the order id and device id.
        builder.setPositiveButton(R.string.shop_buy_error_dialog_verify_order_id_button_send_email, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String locale = Utils.getLocale();
                String product = activity.getResources().getString(R.string.app_name_for_useragent);
                String title = String.format("Payment Issue [Android, %s, %s, %s, %s]", locale, Build.VERSION.RELEASE, Utils.getApplicationVersion(activity), product);
                String orderId = "";
                if (purchase != null) {
                    orderId = purchase.getOrderId();
                }
                String deviceId = new SettingsApp(activity).getDeviceId();
                String message = String.format("\n\n------ This information required for support ------\nTransaction ID: %s\nUID: %s\n", orderId, deviceId);
                Utils.sendEmail(activity.getString(R.string.about_mail_recipient), title, message, activity);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void buyPackage(String itemId) {
    }

    /**
     * Recomputes the payload from the purchase SKU and compares it ignoring case. A null purchase
     * gives false, and so does a null stored payload, because equalsIgnoreCase(null) is false.
     */
    public boolean verifyDeveloperPayload(Purchase p) {
        if (p == null) return false;
        String payload = p.getDeveloperPayload();
        String localPayload = generateDeveloperPayload(p.getSku());
        if (localPayload.equalsIgnoreCase(payload)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true, meaning it passes, whenever there is nothing to check: no activity or
     * purchase, an empty order id, verification disabled, or an empty stored or decoded token.
     * Otherwise the order id must start with the decoded token plus a dot. For example, token ABC
     * accepts ABC.1234 and rejects XYZ.1234.
     */
    private boolean verifyOrderId(Purchase p) {
        if (activity == null || p == null) return true;

        String orderId = p.getOrderId();
        if (TextUtils.isEmpty(orderId)) {
            return true;
        }

        SettingsApp settings = new SettingsApp(activity);
        String gvmToken = settings.getGmvToken();
        if (settings.getGmvDisabled() || TextUtils.isEmpty(gvmToken)) {
            return true;
        }

        gvmToken = Utils.base64Decode(gvmToken);
        if (TextUtils.isEmpty(gvmToken)) {
            return true;
        }

        return orderId.startsWith(gvmToken + ".");
    }

    /**
     * Has no body here. PhotoShopActivity calls onCreate right after constructing its helper and
     * calls onDestroy while tearing down.
     */
    public void onCreate() {

    }

    public void onDestroy() {

    }
}
