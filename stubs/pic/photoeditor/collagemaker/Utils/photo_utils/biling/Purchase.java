// Billing stand-in (no billing client exists here): a purchase record, a plain data holder.
package pic.photoeditor.collagemaker.Utils.photo_utils.biling;

/**
 * The app never makes one: everything stays unpaid.
 */
public class Purchase {
    private String sku;
    private String orderId;
    private String developerPayload;
    /**
     * Milliseconds since the epoch.
     */
    private long purchaseTime;

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
