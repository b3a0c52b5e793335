/*
 * Reads and writes the app's persisted state in the app_settings file through Settings. Flags,
 * counters and dates are stored as primitives. Configs, pack lists, purchases and the edit history
 * go through getJson and setJson with one gson instance. Getters read the stored value on every
 * call and setters commit at once; nothing is cached in this class. Methods that change a list or
 * counter, such as updateFilterPack, addRemovedPacks and incSharingsCount, read the whole value,
 * change it and write it back. Per-sku purchase data sits under keys made by appending the sku to
 * a fixed prefix.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import app.filters.aou;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoSubscriptionConfig;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.PhotoConfig;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.UpgradeBannerModel;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Pack;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Purchase;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.SkuDetails;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.PhotoHistory;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_serealization.PhotoHistoryToJson;
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoProBannerData;

/**
 * The app's settings file. Objects and lists are kept as JSON; a missing object reads as null, a
 * missing pack list as an empty list. Purchase and unlock state reads false until the app stores
 * it.
 */
public class SettingsApp extends Settings {
    /**
     * Name of the preferences file; a different name would start from an empty file with every
     * value at its default.
     */
    private static final String FILE_NAME = "app_settings";

    private static final String KEY_DEVICE_ID_OLD = "device_id";
    private static final String KEY_FILTER_PACKS = "filter_packs";
    private static final String KEY_REMOVED_PACKS = "removed_packs";
    private static final String KEY_VINCENT_POSITION = "vincent_position_in_filters_list";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_AFTER_PRODUCTS = "after_products";
    private static final String KEY_GMV_TOKEN = "gmv_token";
    private static final String KEY_GMV_DISABLED = "gmv_disabled";
    private static final String KEY_AD_PLACEMENTS = "ad_placements";
    private static final String KEY_PUSH_CONFIG = "push_config";
    private static final String KEY_FR_CONFIG = "fr_config";
    private static final String KEY_FR_CONFIG_MESSAGE_SHOWED = "fr_config_message_showed";
    private static final String KEY_UN_CONFIG = "un_config";
    private static final String KEY_PRODUCTS_FREE = "products_free";
    private static final String KEY_NO_ADS = "no_ads";
    private static final String KEY_SCHEDULE_PUSH_SHOWS_COUNT = "schedule_push_shows_count";
    private static final String KEY_UPGRADE_BANNER_MODEL = "upgrade_banner_model";
    private static final String KEY_UPGRADE_BANNER_SHOWS = "upgrade_banner_shows";
    private static final String KEY_SHARINGS_COUNT = "sharings_count";
    private static final String KEY_NEW_PRO_BANNER_VISIBLE = "new_pro_banner_visible";
    private static final String KEY_ONLY_PRO = "only_pro";
    private static final String KEY_PRO_FILTERS_PAID = "pro_filters_paid";
    private static final String KEY_PRO_BUTTON_PRESSED_AT_ALL = "pro_button_pressed_at_all";
    private static final String KEY_OLD_PURCHASES_SEND_TO_SERVER = "old_purchases_send_to_server";
    /**
     * Only a prefix: the sku is appended, so sku abc is stored under purchased_abc.
     * KEY_PURCHASE_DATE works the same way.
     */
    private static final String KEY_PURCHASED = "purchased_";
    private static final String KEY_PURCHASE_DATE = "purchase_date_";
    private static final String KEY_PURCHASED_SUBSCRIPTIONS = "purchased_subscriptions";
    private static final String KEY_SUBSCRIPTION_CONFIG = "subscription_config";
    private static final String KEY_SUBSCRIPTIONS_DETAILS = "subscriptions_details";
    private static final String KEY_SUBSCRIPTION_BANNER_ON_LAUNCH_VIEWED = "subscription_banner_on_launch_viewed";
    private static final String KEY_FACE_SUBSCRIPTION = "face_subscription";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_CRASHES_COUNT = "crashes_count";
    private static final String KEY_NEWS_ID = "news_id";
    private static final String KEY_LAYAPP = "layapp";
    private static final String KEY_RESTORE_DATA = "restore_data";
    private static final String KEY_GOOGLE_UNAVAILABLE_SHOWED = "google_unavailable_showed";
    private static final String KEY_MASK_FINGER_HELP_SHOWED = "mask_finger_help_showed";
    private static final String KEY_FINGER_ANIMATION = "finger_animation";
    private static final String KEY_SHIFT_CHANNEL_ANIMATION = "shift_channel_animation";
    private static final String KEY_IMAGE_NOT_OPEN_EXCEPTION_LOG = "image_not_open_exception_log";
    private static final String KEY_RS_EXCEPTIONS_LOG = "rs_exceptions_log";
    private static final String KEY_STORE_FILTERS_AT_INNER_MEMORY = "store_filters_at_inner_memory";

    /**
     * Kept for SettingsUID, the free config's signature check and rebuilding the edit history.
     */
    private final Context context;
    /**
     * One Gson instance serves every JSON key in this file.
     */
    private final Gson gson = new Gson();

    public SettingsApp(Context context) {
        super(context, FILE_NAME);
        this.context = context;
    }

    public String getDeviceId() {
        // Not read from this file: a new SettingsUID is made on every call and answers instead.
        return new SettingsUID(context).getDeviceId();
    }

    /**
     * The id kept here before SettingsUID took it over; null when none was kept.
     */
    public String getDeviceIdOld() {
        return getString(KEY_DEVICE_ID_OLD, null);
    }

    public List<Pack> getFilterPacks() {
        return getPacks(KEY_FILTER_PACKS);
    }

    public void setFilterPacks(List<Pack> packs) {
        // Stores the list as given, with order and duplicates kept; null removes the entry, after
        // which getFilterPacks reads an empty list.
        setJson(KEY_FILTER_PACKS, packs);
    }

    /**
     * Replaces the stored pack with the same id (ignoring case) in its place; an unknown pack is
     * not added.
     */
    public void updateFilterPack(Pack pack) {
        // The list is read fresh here, so packs whose ids don't match keep whatever is stored at
        // the moment of the call.
        List<Pack> packs = getFilterPacks();
        // Every entry with a matching id is replaced, not only the first; when none matches, the
        // unchanged list is still written back.
        for (int i = 0; i < packs.size(); i++) {
            if (packs.get(i).getId().equalsIgnoreCase(pack.getId())) {
                packs.set(i, pack);
            }
        }
        setFilterPacks(packs);
    }

    public List<Pack> getRemovedPacks() {
        return getPacks(KEY_REMOVED_PACKS);
    }

    public void addRemovedPacks(Pack pack) {
        List<Pack> packs = getRemovedPacks();
        // Drops earlier entries with the same id before appending, so each id appears once and the
        // newest sits last; for example, [A, b] plus B gives [A, B].
        removePack(packs, pack);
        packs.add(pack);
        setJson(KEY_REMOVED_PACKS, packs);
    }

    public void removeRemovedPacks(Pack pack) {
        List<Pack> packs = getRemovedPacks();
        // Removes every case-insensitive match; the list is rewritten even when nothing was
        // removed.
        removePack(packs, pack);
        setJson(KEY_REMOVED_PACKS, packs);
    }

    public int getVincentPositionInFiltersList() {
        return getInt(KEY_VINCENT_POSITION, 0);
    }

    public void setVincentPositionInFiltersList(int position) {
        setInt(KEY_VINCENT_POSITION, position);
    }

    public PhotoConfig getConfig() {
        // Parses the whole stored config on every call; keep the result rather than calling this
        // repeatedly in a loop.
        return getJson(KEY_CONFIG, PhotoConfig.class);
    }

    public void setConfig(PhotoConfig config) {
        setJson(KEY_CONFIG, config);
    }

    public List<PhotoConfig.AfterProduct> getAfterProducts() {
        // The anonymous aou subclass is made only for its getType(), the type gson reads the JSON
        // as; this list comes back null, not empty, when nothing is stored.
        return getJson(KEY_AFTER_PRODUCTS, new aou<List<PhotoConfig.AfterProduct>>() {
        }.getType());
    }

    public void setAfterProducts(List<PhotoConfig.AfterProduct> afterProducts) {
        // Null removes the entry, so getAfterProducts returns null again.
        setJson(KEY_AFTER_PRODUCTS, afterProducts);
    }

    public String getGmvToken() {
        return getString(KEY_GMV_TOKEN, "");
    }

    public void setGmvToken(String token) {
        setString(KEY_GMV_TOKEN, token);
    }

    public boolean getGmvDisabled() {
        return getBoolean(KEY_GMV_DISABLED, false);
    }

    public void setGmvDisabled(boolean disabled) {
        setBoolean(KEY_GMV_DISABLED, disabled);
    }

    public PhotoConfig.AdPlacements getAdPlacements() {
        return getJson(KEY_AD_PLACEMENTS, PhotoConfig.AdPlacements.class);
    }

    public void setAdPlacements(PhotoConfig.AdPlacements adPlacements) {
        setJson(KEY_AD_PLACEMENTS, adPlacements);
    }

    public PhotoConfig.PushConfig getPushConfig() {
        return getJson(KEY_PUSH_CONFIG, PhotoConfig.PushConfig.class);
    }

    public void setPushConfig(PhotoConfig.PushConfig pushConfig) {
        setJson(KEY_PUSH_CONFIG, pushConfig);
    }

    public void setFrConfig(PhotoConfig.FreeConfig frConfig) {
        setJson(KEY_FR_CONFIG, frConfig);
    }

    public boolean isFrConfigMessageShowed() {
        return getBoolean(KEY_FR_CONFIG_MESSAGE_SHOWED, false);
    }

    public void setFrConfigMessageShowed(boolean showed) {
        setBoolean(KEY_FR_CONFIG_MESSAGE_SHOWED, showed);
    }

    public void setUnConfig(PhotoConfig.UnlockConfig unConfig) {
        setJson(KEY_UN_CONFIG, unConfig);
    }

    public boolean isProductsFree() {
        return getBoolean(KEY_PRODUCTS_FREE, false);
    }

    public void setProductsFree(boolean free) {
        setBoolean(KEY_PRODUCTS_FREE, free);
    }

    public void setNoAds(boolean noAds) {
        setBoolean(KEY_NO_ADS, noAds);
    }

    /**
     * True only while a stored free config carries a valid signature for this device and status
     * on.
     */
    public boolean isAllFree() {
        // Read straight from its key on each call; setFrConfig is the only writer of this key in
        // this class.
        PhotoConfig.FreeConfig frConfig = getJson(KEY_FR_CONFIG, PhotoConfig.FreeConfig.class);
        return frConfig != null && frConfig.getStatusSigned(context);
    }

    public int getSchedulePushShowsCount() {
        return getInt(KEY_SCHEDULE_PUSH_SHOWS_COUNT, 0);
    }

    public void setSchedulePushShowsCount(int count) {
        setInt(KEY_SCHEDULE_PUSH_SHOWS_COUNT, count);
    }

    public UpgradeBannerModel getUpgradeBannerModel() {
        return getJson(KEY_UPGRADE_BANNER_MODEL, UpgradeBannerModel.class);
    }

    public void setUpgradeBannerModel(UpgradeBannerModel model) {
        setJson(KEY_UPGRADE_BANNER_MODEL, model);
    }

    public int getUpgradeBannerShows() {
        return getInt(KEY_UPGRADE_BANNER_SHOWS, 0);
    }

    public void setUpgradeBannerShows(int shows) {
        setInt(KEY_UPGRADE_BANNER_SHOWS, shows);
    }

    public int getSharingsCount() {
        return getInt(KEY_SHARINGS_COUNT, 0);
    }

    public void incSharingsCount() {
        // Two steps, read then write: a stored 4 becomes 5, and an unset count becomes 1.
        setInt(KEY_SHARINGS_COUNT, getSharingsCount() + 1);
    }

    public boolean getNewProBannerVisible() {
        return getBoolean(KEY_NEW_PRO_BANNER_VISIBLE, false);
    }

    public boolean getOnlyPro() {
        return getBoolean(KEY_ONLY_PRO, false);
    }

    public boolean getProFiltersPaid() {
        return getBoolean(KEY_PRO_FILTERS_PAID, false);
    }

    public void setProFiltersPaid(boolean paid) {
        setBoolean(KEY_PRO_FILTERS_PAID, paid);
    }

    public boolean isProButtonPressedAtAll() {
        return getBoolean(KEY_PRO_BUTTON_PRESSED_AT_ALL, false);
    }

    public void setProButtonPressedAtAll(boolean pressed) {
        setBoolean(KEY_PRO_BUTTON_PRESSED_AT_ALL, pressed);
    }

    public boolean isOldPurchasesSendToServer() {
        return getBoolean(KEY_OLD_PURCHASES_SEND_TO_SERVER, false);
    }

    public void setOldPurchasesSendToServer(boolean send) {
        setBoolean(KEY_OLD_PURCHASES_SEND_TO_SERVER, send);
    }

    public boolean isPurchased(String sku) {
        // The key is the prefix plus the sku as given, with case kept; an sku never set reads
        // false, and a null sku is looked up as purchased_null.
        return getBoolean(KEY_PURCHASED + sku, false);
    }

    public void setPurchased(String sku, boolean purchased) {
        setBoolean(KEY_PURCHASED + sku, purchased);
    }

    /**
     * In seconds; 0 when the sku was never bought.
     */
    public long getPurchaseDate(String sku) {
        return getLong(KEY_PURCHASE_DATE + sku, 0L);
    }

    public void setPurchaseDate(String sku, long date) {
        // Stores the value as given; no unit conversion happens here.
        setLong(KEY_PURCHASE_DATE + sku, date);
    }

    public List<Purchase> getPurchasedSubscriptions() {
        List<Purchase> purchases = getJson(KEY_PURCHASED_SUBSCRIPTIONS, new aou<List<Purchase>>() {
        }.getType());
        // Falls back to a new empty list, so this never returns null, unlike
        // getSubscriptionsDetails.
        return purchases != null ? purchases : new ArrayList<Purchase>();
    }

    public PhotoSubscriptionConfig getSubscriptionConfig() {
        return getJson(KEY_SUBSCRIPTION_CONFIG, PhotoSubscriptionConfig.class);
    }

    public List<SkuDetails> getSubscriptionsDetails() {
        // Returns null when nothing is stored, so callers have to check before iterating.
        return getJson(KEY_SUBSCRIPTIONS_DETAILS, new aou<List<SkuDetails>>() {
        }.getType());
    }

    public void setSubsctiptionBannerOnLaunchViewed(boolean viewed) {
        setBoolean(KEY_SUBSCRIPTION_BANNER_ON_LAUNCH_VIEWED, viewed);
    }

    public boolean isFaceSubscription() {
        return getBoolean(KEY_FACE_SUBSCRIPTION, false);
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install, or a file that was cleared, counts as a first
        // launch until false is stored.
        return getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        setBoolean(KEY_FIRST_LAUNCH, firstLaunch);
    }

    public int getCrashesCount() {
        return getInt(KEY_CRASHES_COUNT, 0);
    }

    public void setCrashesCount(int count) {
        setInt(KEY_CRASHES_COUNT, count);
    }

    public int getNewsId() {
        return getInt(KEY_NEWS_ID, 0);
    }

    public void setNewsId(int id) {
        setInt(KEY_NEWS_ID, id);
    }

    public PhotoProBannerData getLayapp() {
        return getJson(KEY_LAYAPP, PhotoProBannerData.class);
    }

    /**
     * Null when nothing is stored or the stored history can no longer be rebuilt.
     */
    public PhotoHistory getRestoreData() {
        // Read as a raw string and handed to PhotoHistoryToJson, which takes the context, instead
        // of going through gson.
        String json = getString(KEY_RESTORE_DATA, null);
        // isEmpty covers both an unset key and a stored empty string.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new PhotoHistoryToJson().fromJson(json, context);
        } catch (Exception e) {
            // Any exception while parsing or rebuilding, runtime ones included, is printed and
            // turned into null, so a bad entry reads as nothing to restore.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null clears the stored history; so does a history that can't be written, so no older one
     * is left to restore.
     */
    public void setRestoreData(PhotoHistory history) {
        String json = null;
        if (history != null) {
            try {
                json = new PhotoHistoryToJson().toJson(history);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setString(KEY_RESTORE_DATA, json);
    }

    public boolean getIsGoogleUnAvailablewShowed() {
        return getBoolean(KEY_GOOGLE_UNAVAILABLE_SHOWED, false);
    }

    public void setIsGoogleUnAvailablewShowed(boolean showed) {
        setBoolean(KEY_GOOGLE_UNAVAILABLE_SHOWED, showed);
    }

    public boolean isMaskFingerHelpShowed() {
        return getBoolean(KEY_MASK_FINGER_HELP_SHOWED, false);
    }

    public void setMaskFingerHelpShowed(boolean showed) {
        setBoolean(KEY_MASK_FINGER_HELP_SHOWED, showed);
    }

    public boolean getFingerAnimation() {
        // Defaults to true: the animation stays on until false is stored; getShiftChannelAnimation
        // below works the same way.
        return getBoolean(KEY_FINGER_ANIMATION, true);
    }

    public void setFingerAnimation(boolean animation) {
        setBoolean(KEY_FINGER_ANIMATION, animation);
    }

    public boolean getShiftChannelAnimation() {
        return getBoolean(KEY_SHIFT_CHANNEL_ANIMATION, true);
    }

    public void setShiftChannelAnimation(boolean animation) {
        setBoolean(KEY_SHIFT_CHANNEL_ANIMATION, animation);
    }

    public boolean getImageNotOpenExceptionLog() {
        return getBoolean(KEY_IMAGE_NOT_OPEN_EXCEPTION_LOG, false);
    }

    public boolean getRsExceptionsLog() {
        return getBoolean(KEY_RS_EXCEPTIONS_LOG, false);
    }

    public boolean isStoreFiltersAtInnerMemory() {
        return getBoolean(KEY_STORE_FILTERS_AT_INNER_MEMORY, false);
    }

    private List<Pack> getPacks(String key) {
        // Shared by both pack lists; the aou subclass exists only to hand gson the List<Pack>
        // type.
        List<Pack> packs = getJson(key, new aou<List<Pack>>() {
        }.getType());
        // The fallback is a new mutable ArrayList, so callers such as addRemovedPacks can add to
        // the result directly.
        return packs != null ? packs : new ArrayList<Pack>();
    }

    private static void removePack(List<Pack> packs, Pack pack) {
        // Steps i back after a removal because the next element slides into slot i. For example,
        // ids [a, A, b] removing a: dropping at 0 gives [A, b], i returns to 0, dropping A gives
        // [b], and b stays.
        for (int i = 0; i < packs.size(); i++) {
            if (packs.get(i).getId().equalsIgnoreCase(pack.getId())) {
                packs.remove(i);
                i--;
            }
        }
    }

    /**
     * T is inferred from the call site; JSON that doesn't fit the type makes gson throw instead of
     * returning null.
     */
    private <T> T getJson(String key, Type type) {
        String json = getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    private void setJson(String key, Object value) {
        // A null value is put as null, and SharedPreferences removes a key put with null, so the
        // matching getter falls back to its default again.
        setString(key, value == null ? null : gson.toJson(value));
    }
}
