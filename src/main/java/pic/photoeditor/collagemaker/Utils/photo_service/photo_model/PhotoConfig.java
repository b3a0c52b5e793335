/*
 * Holds app-wide remote settings: free and unlock states with signature checks, ad network lists
 * and placements, push message settings, shop update data and an image scale factor. Readers of
 * boxed optional values substitute defaults (false, 1.0 or 0) when the value is null. FreeConfig
 * and UnlockConfig both check their status the same way. They hash the fixed prefix "paidToken",
 * the device id from SettingsApp and the status as an integer, then compare the result with the
 * stored sig ignoring case. A status whose sig does not match therefore fails isSigned.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_model;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoConfig {

    private FreeConfig frConfig;
    private UnlockConfig unConfig;
    /**
     * Both lists start empty and their getters return the live references.
     */
    private List<AdConfig> adConfig = new ArrayList<>();
    private List<AfterProduct> afterProducts = new ArrayList<>();
    private PushConfig pushConfig;
    private ShopUpdates shopUpdates;
    private Boolean gmvDisabled = false;
    private String gmvToken = "";
    /**
     * Only getImageScaleFactor reads this, returning 1 when it is null; for example 0.5 stays 0.5.
     */
    private Float memFactor = 1.0F;
    private AdPlacements adPlacements;

    public List<AdConfig> getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(List<AdConfig> adConfig) {
        this.adConfig = adConfig;
    }

    public AdPlacements getAdPlacements() {
        return adPlacements;
    }

    public List<AfterProduct> getAfterProducts() {
        return afterProducts;
    }

    public FreeConfig getFrConfig() {
        return frConfig;
    }

    public String getGmvToken() {
        return gmvToken;
    }

    public float getImageScaleFactor(){
        return memFactor == null ? 1F : memFactor;
    }

    public PushConfig getPushConfig() {
        return pushConfig;
    }

    public void setPushConfig(PushConfig pushConfig) {
        this.pushConfig = pushConfig;
    }

    public ShopUpdates getShopUpdates() {
        return shopUpdates;
    }

    public void setShopUpdates(ShopUpdates shopUpdates) {
        this.shopUpdates = shopUpdates;
    }

    public UnlockConfig getUnConfig() {
        return unConfig;
    }

    /**
     * A null value counts as not disabled.
     */
    public boolean isGmvDisabled() {
        return gmvDisabled == null ? false : gmvDisabled;
    }

    /**
     * Pairs a nullable date with a list of product strings; no defaults are applied on read.
     */
    public static final class ShopUpdates{
        private Long date;
        private List<String> products = new ArrayList<>();

        public final Long getDate() {
            return this.date;
        }

        public final void setDate(Long date) {
            this.date = date;
        }

        public final List<String> getProducts() {
            return this.products;
        }

        public final void setProducts(List<String> products) {
            this.products = products;
        }
    }

    public static final  class FreeConfig{
        private String sig;
        private Boolean status;

        public final String getSig() { return this.sig; }

        public final void setSig(String sig) { this.sig = sig; }

        public final Boolean getStatus() { return this.status; }

        public final void setStatus(Boolean status) { this.status = status; }

        /**
         * True only when both the sig matches and status is true. Example: status true with a sig
         * made for "1" gives true, status false with a sig made for "0" gives false, and status
         * true with a sig made for "0" fails isSigned.
         */
        public final boolean getStatusSigned(Context context) { return this.isSigned(context) && this.getStatusInt() == 1; }

        /**
         * An empty or null sig fails at once without hashing. Otherwise the hash input ends in "0"
         * or "1", and the case-insensitive comparison accepts a hex sig in either case. A new
         * SettingsApp is built from the context on every call.
         */
        public final boolean isSigned(Context context) {
            return TextUtils.isEmpty(this.sig)
                    ? false
                    : Utils.md5("paidToken" + new SettingsApp(context).getDeviceId() + this.getStatusInt()).equalsIgnoreCase(this.sig);
        }

        /**
         * Null and false both map to 0, so a sig made for "0" validates either state.
         */
        private int getStatusInt() {
            if (this.status != null && this.status) {
                return 1;
            }

            return 0;
        }
    }
    public static final  class AdConfig{
        private String ident;
        /**
         * Primitive, so an entry without an order reads as 0.
         */
        private int order;

        public final String getIdent() { return this.ident; }

        public final int getOrder() { return this.order; }
    }

    public static final  class UnlockConfig{
        private Integer status;
        private String sig;
        public static final int TYPE_REFUND_FREE = 0;
        public static final int TYPE_PRODUCTS_FREE = 1;
        public static final int TYPE_NO_ADS = 2;
        public static final int TYPE_ALL_FREE = 3;

        public final String getSig() { return this.sig; }

        public final void setSig(String sig) { this.sig = sig; }

        public final Integer getStatus() { return this.status; }

        /**
         * Same scheme as FreeConfig, except the whole integer status goes into the hash. Example:
         * status 3 hashes "paidToken" + deviceId + "3", and a null status hashes "0".
         */
        public final boolean isSigned(Context context) {
            return TextUtils.isEmpty(this.sig)
                    ? false
                    : Utils.md5("paidToken" + new SettingsApp(context).getDeviceId() + this.getStatusInt()).equalsIgnoreCase(this.sig);
        }

        private int getStatusInt() {
            return this.status == null ? 0 : this.status;
        }
    }
    public static final  class AfterProduct{
        private Long fromDate;
        private String system_name;

        /**
         * A null fromDate reads as 0.
         */
        public final long getFromDate() {
            return this.fromDate == null ? 0L : this.fromDate;
        }

        public final String getSystemName() { return this.system_name; }
    }

    /**
     * Each of the four placements may be null; the getters return them unchanged.
     */
    public static class AdPlacements {
        private AdPlacement launch;
        private AdPlacement resume;
        private AdPlacement beforesave;
        private AdPlacement aftersave;

        public AdPlacement getAftersave() {
            return aftersave;
        }

        public AdPlacement getBeforesave() {
            return beforesave;
        }

        public AdPlacement getLaunch() {
            return launch;
        }

        public AdPlacement getResume() {
            return resume;
        }
    }

    public static class AdPlacement {
        /**
         * Defaults to "instant" with an empty network list until another value is set.
         */
        private String type = "instant";
        private List<AdConfig> networks = new ArrayList<>();

        public List<AdConfig> getNetworks() {
            return networks;
        }

        public String getType() {
            return type;
        }
    }

    public static final class PushConfig {
        private Integer id;
        private String message;
        private Integer countShows;
        private Integer type;
        private Long fTime;
        private Long sTime;
        public static final int TYPE_CLEAR = -1;
        public static final int TYPE_START_APP = 0;
        public static final int TYPE_START_SALE = 1;
        public static final int TYPE_SHOW_BANNER = 2;
        public static final int TYPE_SHOW_FILTERS_SHOP = 3;
        public static final int TYPE_SHOW_NEWS = 4;

        public final Integer getCountShows() {
            return countShows;
        }

        public final void setCountShows(Integer countShows) {
            this.countShows = countShows;
        }

        /**
         * getCountShows returns the raw Integer, while this variant maps null to 0.
         */
        public final int getCountShowsValue() { return this.countShows == null ? 0 : this.countShows; }

        public final void setId(Integer id) {
            this.id = id;
        }

        public final int getIdValue() {
            return this.id == null ? 0 : this.id;
        }

        public final String getMessage() {
            return this.message;
        }

        public final void setMessage(String message) {
            this.message = message;
        }

        /**
         * A null type reads as 0, the same as TYPE_START_APP, so an unset type behaves like that
         * one.
         */
        public final int getType() {
            return this.type == null ? 0 : this.type;
        }

        public final void setType(Integer type) {
            this.type = type;
        }

        /**
         * fTime and sTime come back boxed and can be null.
         */
        public final Long getfTime() { return this.fTime; }

        public final void setfTime(Long fTime) { this.fTime = fTime; }

        public final Long getsTime() {
            return this.sTime;
        }

        public final void setsTime(Long sTime) {
            this.sTime = sTime;
        }
    }

}
