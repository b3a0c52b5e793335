/*
 * Holds one background entry with large and preview image URIs, a free flag, a current and an old
 * SKU, a repeat count, a share flag and optional price data. Both constructors fill the first six
 * of these. The price fields and the share flag start as null, 0.0 and false until their setters
 * run. Each accessor reads or writes one field with no validation.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model;

public class PhotoBackgroundItem {

    private String price;
    private String priceCurrencyCode;
    private double priceValue;
    /**
     * These empty-string defaults never last past construction, because both constructors assign
     * the fields from their arguments; a null argument leaves the field null.
     */
    private String uriLarge = "";
    private String uriPreview = "";

    private boolean isFree;

    private String sku;
    private String skuOld;


    /**
     * Stored exactly as passed, with no range check; the catalogue uses 3, 4, 5 and 7.
     */
    private int repeatCount;
    private boolean forShare;

    /**
     * Parameter order puts skuOld before sku. A call such as (path, path, true, "bg_pack_3",
     * SINGLE_PURCHASE_SKU, 4) stores bg_pack_3 as skuOld and backgrounds_pack as sku.
     */
    public PhotoBackgroundItem(String uriLarge, String uriPreview, boolean isFree, String skuOld, String sku, int repeatCount) {
        this.repeatCount = 1;
        this.uriLarge = "";
        this.uriPreview = "";
        this.uriLarge = uriLarge;
        this.uriPreview = uriPreview;
        this.isFree = isFree;
        this.sku = sku;
        this.skuOld = skuOld;
        this.repeatCount = repeatCount;
    }

    /**
     * Copies uriLarge into uriPreview, so getUriPreview returns the same string as getUriLarge
     * until either setter changes one of them.
     */
    public PhotoBackgroundItem(String uriLarge, boolean isFree, String skuOld, String sku, int repeatCount) {
        this.repeatCount = 1;
        this.uriLarge = "";
        this.uriPreview = "";
        this.uriLarge = uriLarge;
        this.uriPreview = uriLarge;
        this.isFree = isFree;
        this.sku = sku;
        this.skuOld = skuOld;
        this.repeatCount = repeatCount;
    }

    public String getPrice() {
        return this.price;
    }

    public String getPriceCurrencyCode() {
        return this.priceCurrencyCode;
    }

    public double getPriceValue() {
        return this.priceValue;
    }

    public String getUriLarge() {
        return this.uriLarge;
    }

    public boolean isForShare() {
        return this.forShare;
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

    public String getUriPreview() {
        return this.uriPreview;
    }

    public void setUriPreview(String uriPreview) {
        this.uriPreview = uriPreview;
    }

    public boolean isFree() {
        return this.isFree;
    }

    public void setFree(boolean free) {
        this.isFree = free;
    }

    public String getSku() {
        return this.sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSkuOld() {
        return this.skuOld;
    }

    public void setSkuOld(String skuOld) {
        this.skuOld = skuOld;
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
}
