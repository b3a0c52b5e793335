// Billing stand-in (no billing client exists here): the store details of one product, a plain data holder.
package pic.photoeditor.collagemaker.Utils.photo_utils.biling;

public class SkuDetails {
    private String sku;
    private String price;
    private String priceCurrencyCode;
    private double priceDouble;

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public double getPriceDouble() {
        return priceDouble;
    }
}
