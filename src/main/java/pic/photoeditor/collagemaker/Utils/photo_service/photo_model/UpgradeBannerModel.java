/*
 * Holds the settings for an upgrade banner: prices, sale timing, display counters and images, plus
 * the products it sells and the system names the user has already bought. Purchase checks compare
 * names against the purchases list, ignoring case. setByed replaces that list and addByed extends
 * it. isInstalledAndFreeAll instead builds filter packs, removed packs, sticker groups and
 * backgrounds from settings and factories on each call, then checks every product against them.
 * Nullable wrapper fields have Value getters that turn null into zero.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Pack;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model.PhotoBackgroundFactory;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model.PhotoBackgroundItem;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgGroup;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.photo_model.PhotoStickersFactory;

public class UpgradeBannerModel {
    /**
     * Can be set to null through setDisabled. isDisabled reads null as false, while getDisabled
     * returns it unchanged.
     */
    private Boolean disabled = false;

    private Integer id;
    private boolean isShow;
    private String product_id;
    private String product_sale_id;
    private double priceUpgrade;
    private double priceUpgradeSale;
    private double priceSubItems;
    private long saleStartTime;
    private Integer saleDuration;

    private String currency;
    private List<String> images = new ArrayList<>();
    private String url;
    private Integer countsSharingsBeforeShow;
    private Integer showsBeforeSale;

    private boolean isProButtonShow = false;

    public Integer getCountsSharingsBeforeShow() {
        return countsSharingsBeforeShow;
    }

    /**
     * Returns 0 when the field was never set, so callers avoid an unboxing NullPointerException.
     * The other Value getters follow the same pattern.
     */
    public int getCountsSharingsBeforeShowValue() {
        if (countsSharingsBeforeShow == null) return 0;
        return countsSharingsBeforeShow;
    }

    public String getCurrency() {
        return currency;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public Integer getId() {
        return id;
    }

    public int getIdValue() {
        if (id == null) return 0;
        return id;
    }

    public double getPriceSubItems() {
        return priceSubItems;
    }

    public double getPriceUpgrade() {
        return priceUpgrade;
    }

    public double getPriceUpgradeSale() {
        return priceUpgradeSale;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_sale_id() {
        return product_sale_id;
    }

    public List<Product> getProducts() {
        return products;
    }

    public Integer getSaleDuration() {
        return saleDuration;
    }

    public int getSaleDurationValue() {
        if (saleDuration == null) return 0;
        return saleDuration;
    }

    public long getSaleStartTime() {
        return saleStartTime;
    }

    public Integer getShowsBeforeSale() {
        return showsBeforeSale;
    }

    public int getShowsBeforeSaleValue() {
        if (showsBeforeSale == null) return 0;
        return showsBeforeSale;
    }

    public String getUrl() {
        return url;
    }

    /**
     * setProducts can replace this list with null, and isByedAll and isInstalledAndFreeAll then
     * return false. purchases holds the system names of bought items.
     */
    private List<Product> products = new ArrayList<>();
    private List<String> purchases = new ArrayList<>();

    /**
     * Appends without checking for duplicates. A repeated name changes no result, because
     * isProductByed stops at the first match.
     */
    public void addByed(String sys_name) {
        purchases.add(sys_name);
    }

    /**
     * True when either the regular or the sale product id is among the purchases. A null id counts
     * as not bought.
     */
    public boolean isBuyed() {
        return isProductByed(product_id) || isProductByed(product_sale_id);
    }

    /**
     * Every product needs a non-null system name that has been purchased, so one null product or
     * name makes the result false. An empty product list gives true because the loop never runs.
     */
    public boolean isByedAll(){
        if(products == null) return false;
        for (UpgradeBannerModel.Product product : products) {
            if (product == null ||product.getSystem_name() == null) return false;

            if (!isProductByed(product.getSystem_name())){
                return false;
            }
        }
        return true;
    }

    public boolean isDisabled() {
        if (disabled == null) return false;
        return disabled;
    }

    /**
     * The loop returns true as soon as it reaches a bundle product, so products after it are not
     * checked. With [free filter, bundle] the result is true, but with [paid filter, bundle] it is
     * false because the filter fails first. An empty product list gives true.
     */
    public boolean isInstalledAndFreeAll(Context context) {
        List<Pack> filterPacks = new SettingsApp(context).getFilterPacks();
        List<PhotoSvgGroup> stickersItem = new PhotoStickersFactory(context).getStickers();
        List<Pack> removedPacks = new SettingsApp(context).getRemovedPacks();
        List<PhotoBackgroundItem> bgItems = new PhotoBackgroundFactory().getBackgroundsWithPurchases(context);
        if(getProducts() == null) return false;
        for (UpgradeBannerModel.Product product : getProducts()) {
            if (product == null ||product.getSystem_name() == null) return false;

            if (product.isTypeBundle()){
                return true;
            }

            if (!isProductInstalledAndFree(product.getSystem_name(),filterPacks,stickersItem,bgItems,removedPacks)){
                return false;
            }
        }
        return true;
    }

    public boolean isProButtonShow() {
        return isProButtonShow;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Copies the entries into the existing list instead of keeping the argument, so later changes
     * to the caller's list have no effect here. A null argument makes addAll throw
     * NullPointerException.
     */
    public void setByed(List<String> purchases) {
        this.purchases.clear();
        this.purchases.addAll(purchases);
    }

    /**
     * Linear search that skips null entries in purchases and matches regardless of case.
     */
    private boolean isProductByed(String sys_name) {
        if (sys_name == null) return false;
        for (String purchase : purchases) {
            if (purchase == null) continue;
            if (purchase.equalsIgnoreCase(sys_name)) {
                return true;
            }
        }
        return false;
    }

    // A product that is not found in any of the lists counts as installed and free.
    private boolean isProductInstalledAndFree(String sys_name,
                                              List<Pack> filterPacks,
                                              List<PhotoSvgGroup> stickersItem,
                                              List<PhotoBackgroundItem> bgItems,
                                              List<Pack> removedPacks) {
        if (sys_name == null) return false;
        boolean isFiltersFind = false;
        boolean isBGFind = false;
        boolean isStickersFind = false;


        // A matching filter pack that is not a try pack returns true at once. A try pack only
        // records that the filter was found, and the search continues.
        for (Pack pack : filterPacks) {
            if (pack == null || pack.getSystemName()== null) continue;
            if (pack.getSystemName().equalsIgnoreCase(sys_name)) {
                isFiltersFind = true;
                if (!pack.isTryPack()){
                    return true;
                }
            }
        }
        // A match in the removed packs returns true, whatever the filter loop found.
        for (Pack pack : removedPacks) {
            if (pack == null || pack.getSystemName()== null) continue;
            if (pack.getSystemName().equalsIgnoreCase(sys_name)) {
                return true;
            }
        }

        // Sticker groups are handled like filters: a free match returns true, and a paid match
        // only sets the flag.
        for (PhotoSvgGroup stickersItem1 : stickersItem) {
            if (stickersItem1 == null || stickersItem1.getSystemName()== null) continue;
            if (stickersItem1.getSystemName().equalsIgnoreCase(sys_name)) {
                isStickersFind = true;
                if (stickersItem1.isFree()){
                    return true;
                }
            }
        }

        // A background can match on its current sku or its old sku. Both checks use the same
        // isFree result and the same flag.
        for (PhotoBackgroundItem bgItem : bgItems) {
            if (bgItem == null ) continue;
            if (bgItem.getSku() != null) {
                if (bgItem.getSku().equalsIgnoreCase(sys_name)){
                    isBGFind = true;
                    if (bgItem.isFree()){
                        return true;
                    }
                }
            }
            if (bgItem.getSkuOld() != null) {
                if (bgItem.getSkuOld().equalsIgnoreCase(sys_name)){
                    isBGFind = true;
                    if (bgItem.isFree()){
                        return true;
                    }
                }
            }
        }

        // Reached only when no free match occurred, so this is true only if the name appeared in
        // none of the lists. For example, a name found only as a paid sticker gives false, and a
        // name missing from all four lists gives true.
        return !(isFiltersFind || isStickersFind || isBGFind);
    }

    public void setCountsSharingsBeforeShow(Integer countsSharingsBeforeShow) {
        this.countsSharingsBeforeShow = countsSharingsBeforeShow;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPriceSubItems(double priceSubItems) {
        this.priceSubItems = priceSubItems;
    }

    public void setPriceUpgrade(double priceUpgrade) {
        this.priceUpgrade = priceUpgrade;
    }

    public void setPriceUpgradeSale(double priceUpgradeSale) {
        this.priceUpgradeSale = priceUpgradeSale;
    }

    public void setProButtonShow(boolean proButtonShow) {
        isProButtonShow = proButtonShow;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_sale_id(String product_sale_id) {
        this.product_sale_id = product_sale_id;
    }

    /**
     * Stores the given reference itself, unlike setByed, and accepts null.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public void setSaleDuration(Integer saleDuration) {
        this.saleDuration = saleDuration;
    }

    public void setSaleStartTime(long saleStartTime) {
        this.saleStartTime = saleStartTime;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setShowsBeforeSale(Integer showsBeforeSale) {
        this.showsBeforeSale = showsBeforeSale;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    /**
     * One item sold through the banner. Its system_name is matched against purchases and installed
     * content, and its type is compared with the constants below, ignoring case.
     */
    public static class Product {
        public static final String PRODUCT_TYPE_STICKER = "sticker";
        public static final String PRODUCT_TYPE_BUNDLE = "bundle";
        public static final String PRODUCT_TYPE_FILTER = "filter";
        public static final String PRODUCT_TYPE_BG = "bg";

        private Long fromDate;
        private String binaryUrl;
        private Integer id;
        private String system_name;
        private String type;

        public String getBinaryUrl() {
            return binaryUrl;
        }

        /**
         * An unset date reads as 0.
         */
        public long getFromDateValue() {
            if (fromDate == null) return 0;
            return fromDate;
        }

        public Integer getId() {
            return id;
        }
        /**
         * Unlike the outer getIdValue, this returns a boxed Integer, but it is never null.
         */
        public Integer getIdValue() {
            if (id == null) return 0;
            return id;
        }

        public String getSystem_name() {
            return system_name;
        }

        public String getType() {
            return type;
        }

        public void setBinaryUrl(String binaryUrl) {
            this.binaryUrl = binaryUrl;
        }

        public void setFromDate(Long fromDate) {
            this.fromDate = fromDate;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setSystem_name(String system_name) {
            this.system_name = system_name;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Two nulls count as a match. A null argument against a set type does not match, and
         * neither does a non-null argument against a null type, because equalsIgnoreCase returns
         * false for null. For example, isType("BUNDLE") on a product whose type is "bundle" gives
         * true.
         */
        public boolean isType(String type) {
            if (type == null && this.type == null) return true;
            return type != null && type.equalsIgnoreCase(this.type);
        }

        public boolean isTypeBg() {
            return isType(PRODUCT_TYPE_BG);
        }
        public boolean isTypeBundle() {
            return isType(PRODUCT_TYPE_BUNDLE);
        }

        public boolean isTypeFilter() {
            return isType(PRODUCT_TYPE_FILTER);
        }

        public boolean isTypeSticker() {
            return isType(PRODUCT_TYPE_STICKER);
        }
    }
}
