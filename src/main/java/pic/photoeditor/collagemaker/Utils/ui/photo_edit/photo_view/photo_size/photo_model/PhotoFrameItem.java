/*
 * Holds one frame's data: three image URIs for the large, middle and low sizes, a free flag, a
 * share flag, price details and a sku. Every field is plain mutable state with a matching getter
 * and setter. Nothing checks or derives values, so a field holds whatever the last constructor or
 * setter call put there.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model;

public class PhotoFrameItem {
    private boolean forShare = false;
    private String price;
    private String priceCurrencyCode;
    private double priceValue;
    private String uriLarge = "";
    private String uriLow = "";
    private String uriMiddle = "";
    private boolean isFree = false;
    /**
     * Defaults to the factory's shared pack identifier, so every frame from the short constructor
     * carries the same sku.
     */
    private String sku = PhotoFrameFactory.SINGLE_PURCHASE_SKU;

    /**
     * The parameter order here is large, middle, low, while the full constructor takes large, low,
     * middle; swapping arguments between the two would mix up the sizes. The price fields stay
     * null or zero and forShare stays false.
     */
    public PhotoFrameItem(String uriLarge, String uriMiddle, String uriLow, boolean isFree) {
        this.uriLarge = uriLarge;
        this.uriLow = uriLow;
        this.uriMiddle = uriMiddle;
        this.isFree = isFree;
    }

    /**
     * Sets every field from its arguments, including the sku, which replaces the factory default.
     */
    public PhotoFrameItem(boolean forShare, String price, String priceCurrencyCode, double priceValue, String uriLarge, String uriLow, String uriMiddle, boolean isFree, String sku) {
        this.forShare = forShare;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceValue = priceValue;
        this.uriLarge = uriLarge;
        this.uriLow = uriLow;
        this.uriMiddle = uriMiddle;
        this.isFree = isFree;
        this.sku = sku;
    }

    public void setForShare(boolean forShare) {
        this.forShare = forShare;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setPriceValue(double priceValue) {
        this.priceValue = priceValue;
    }

    public void setUriLarge(String uriLarge) {
        this.uriLarge = uriLarge;
    }

    public void setUriLow(String uriLow) {
        this.uriLow = uriLow;
    }

    public void setUriMiddle(String uriMiddle) {
        this.uriMiddle = uriMiddle;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public boolean isForShare() {
        return forShare;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public double getPriceValue() {
        return priceValue;
    }

    public String getUriLarge() {
        return uriLarge;
    }

    public String getUriLow() {
        return uriLow;
    }

    public String getUriMiddle() {
        return uriMiddle;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getSku() {
        return sku;
    }
}
