/*
 * Keeps the upgrade banner's data up to date and decides when the banner may appear. It fetches
 * the banner model from the server, merges it with the copy stored in SettingsApp and pre-caches
 * its images. It also installs the bundle's packs in the background behind a progress dialog. The
 * inner BuyHelperImpl fills the stored model with store prices and purchases and marks bought
 * products. onCreate must run before requestUpgradeDialog, because the fetch callback writes into
 * buyHelper. Changes are announced to other screens by broadcasting intents.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import imaging.ImagePreloader;
import imaging.NoOpImageListener;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_errors.PhotoHandledException;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoApiListener;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoPurchaseTrackInvokerPhoto;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoUpgradeBannerInvokerPhoto;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.FilterPacks;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.UpgradeBannerModel;
import pic.photoeditor.collagemaker.Utils.photo_storage.FilterStorage;
import pic.photoeditor.collagemaker.Utils.photo_utils.PurchaseTrackListenr;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.IabResult;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Inventory;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Purchase;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.SkuDetails;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgGroup;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.photo_model.PhotoStickersFactory;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_upgrade.PhotoUpgradeBannerActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoBuyHelper;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoShopItemModel;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_details.PhotoInstallDialog;

public class PhotoUpgradeBannerManager {
    /**
     * Created only in onCreate, so it stays null until then; onDestroy checks for that.
     */
    private BuyHelperImpl buyHelper;
    public Activity activity;
    /**
     * Optional; every callback site checks it for null, so install works without a listener.
     */
    private Listener listener;

    public PhotoUpgradeBannerManager(Activity activity) {
        this.activity = activity;

    }

    public void onCreate() {
        buyHelper = new BuyHelperImpl(activity);
        buyHelper.onCreate();
    }

    public void onDestroy() {
        if (buyHelper != null) {
            buyHelper.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showBanner() {
    }

    /**
     * Opens the banner screen directly, without any of the isShowNow checks.
     */
    public void showBannerForce(PhotoUpgradeBannerActivity.StartType startType) {
        PhotoUpgradeBannerActivity.show(startType, activity);
    }

    /**
     * The server result only replaces the stored model when its id is newer. The active model
     * (stored or fresh) is then pruned, priced for the store helper, and announced through the
     * pro-button broadcast.
     */
    public void requestUpgradeDialog() {
        new PhotoUpgradeBannerInvokerPhoto(activity, new PhotoApiListener<UpgradeBannerModel>() {
            @Override
            public void onDataLoad(UpgradeBannerModel model, Throwable error) {
                // On a failed request the stored model is left as it was and the flow just ends.
                if (error != null) {
                    onUpgradeRequestFinish();
                    return;
                }

                if (model != null) {
                    // Products are pruned on the fresh model before it may be saved, so a newly
                    // stored model never lists packs dated after a purchase.
                    new PhotoProUnlockManager(activity).addBoughtProductsIfNeeded(model);
                    PhotoUpgradeBannerManager.this.removeUpDatePacks(model);

                    SettingsApp settingsApp = new SettingsApp(activity);
                    UpgradeBannerModel oldModel = settingsApp.getUpgradeBannerModel();
                    // Example: stored id 3 and fetched id 5 replace the stored model; fetched id 3
                    // or 2 keeps the stored one, so local flags such as shows and bought state
                    // survive a refetch.
                    if (oldModel == null || oldModel.getIdValue() < model.getIdValue()) {
                        model.setShow(true);
                        settingsApp.setUpgradeBannerModel(model);
                        settingsApp.setUpgradeBannerShows(0); // обнуляем показы при обновлении модели
                        // From here on oldModel is the model in effect, whether it was just stored
                        // or kept from before.
                        oldModel = model;
                    }
                    // Images are copied from the fetch only when the kept model has none, so an
                    // older stored model can still gain images.
                    if (oldModel != null && model != null && (oldModel.getImages() == null || oldModel.getImages().size() <= 0) && model.getImages() != null) {
                        oldModel.setImages(model.getImages());
                    }

                    // Gives the store helper the model that onInventoryGet will fill with prices
                    // and purchases.
                    buyHelper.setData(oldModel);

                    // Collects the bundle id, the sale id and every non-empty product system name.
                    List<String> skus = new ArrayList<String>();
                    skus.add(oldModel.getProduct_id());
                    skus.add(oldModel.getProduct_sale_id());
                    for (UpgradeBannerModel.Product product : oldModel.getProducts()) {
                        String sku = product.getSystem_name();
                        if (!TextUtils.isEmpty(sku)) {
                            skus.add(sku);
                        }
                    }
                    // When all packs are already installed and free, the pro button is hidden and
                    // that choice is persisted on the active model.
                    if (oldModel.isInstalledAndFreeAll(activity)) {
                        oldModel.setProButtonShow(false);
                        settingsApp.setUpgradeBannerModel(oldModel);
                    }
                    // Images come from the fetched model, not the kept one; isShowNow later
                    // requires them cached when the new banner style is on.
                    if(model!=null&&model.getImages()!=null)
                    PhotoBaseApplication.getInstance().getProImagesCacher().cacheImages(model.getImages());

                    if(model!=null)
                        PhotoBaseApplication.getInstance().getProImagesCacher().cacheImages(Arrays.asList(model.getUrl()));

                    // Lets listening screens refresh their pro button from the model just saved.
                    activity.sendBroadcast(new Intent("pic.photoeditor.collagemaker.EVENT_UPDATE_PRO_BUTTON"));

                }
                // No store answers the inventory query here (billing stays unpaid), so the request
                // ends with the data, as the store-not-available callback ends it.
                onUpgradeRequestFinish();
             }
        }).getData();
    }

    /**
     * Hook called at the end of every request path, including the store helper's failure
     * callbacks; empty here.
     */
    protected void onUpgradeRequestFinish() {

    }

    /**
     * Drops products that appeared after the user's purchase, so a bundle bought earlier does not
     * claim newer packs. It changes the given model in place.
     */
    protected void removeUpDatePacks(UpgradeBannerModel model) {
        try {
            // Builds flagged as pro in resources keep the full product list.
            if (activity.getResources().getBoolean(R.bool.isProVersion)) {
                return;
            }
            if (model == null || model.getProducts() == null || model != null && model.getProducts() != null && model.getProducts().size() == 0) {
                return;
            }

            PhotoPurchaseManager purchaseManager = new PhotoPurchaseManager(activity);
            long date = purchaseManager.getPurchaseDate(model.getProduct_id());
            long dateUpSale = purchaseManager.getPurchaseDate(model.getProduct_sale_id());
            boolean isDatePurchased = purchaseManager.isPurchased(model.getProduct_id());
            boolean isSalePurchased = purchaseManager.isPurchased(model.getProduct_sale_id());
            // Pruning needs at least one of the two bundle ids bought; otherwise every product
            // stays.
            if ((!isDatePurchased && !isSalePurchased)) {
                //ничего не куплено по этому продукту
                return;
            }
            // Example: bought on date 1000 and products dated 900, 1200 and 800 leave 900 and 800.
            // The regular date is tested first, and the sale date only when that test fails.
            for (int i = 0; i < model.getProducts().size(); i++) {
                UpgradeBannerModel.Product product = model.getProducts().get(i);
                if (product == null) {
                    continue;
                }
                long productCreate = product.getFromDateValue();
                if (isDatePurchased && (productCreate > date)) {
                    model.getProducts().remove(i);
                    // Stepping back after a removal keeps the next product, which shifted into
                    // slot i, from being skipped.
                    i--;

                } else if (isSalePurchased && (productCreate > dateUpSale)) {
                    model.getProducts().remove(i);
                    i--;
                }

            }

        } catch (Throwable th) {
            // Any failure is only printed, so the model may be left partly pruned.
            th.printStackTrace();
        }
    }

    /**
     * A subscription or the all-free setting always hides the banner. Otherwise every condition
     * must hold, including a network connection. Example: a threshold of 3 sharings with 2 done
     * returns false.
     */
    public static boolean isShowNow(Context context) {
        SettingsApp settingsApp = new SettingsApp(context);
        UpgradeBannerModel model = settingsApp.getUpgradeBannerModel();
        int sharingsCount = settingsApp.getSharingsCount();
        settingsApp.getUpgradeBannerShows();
        boolean isAllFree = settingsApp.isAllFree();
        boolean isSubscribtion = new PhotoSubscriptionManagerHelper(settingsApp).isSubscriptionPurchased();
        if (isSubscribtion || isAllFree) {
            return false;
        }
        // All three prices must be positive, and prices of 0 are what onInventoryGet stores for
        // SKUs the store did not return. So the banner waits until store prices arrive.
        if (model != null && model.isShow() && !model.isByedAll() && !model.isBuyed() && !model.isDisabled()
                && !new PhotoProUnlockManager(context).isProVersion() && model.getCountsSharingsBeforeShowValue() <= sharingsCount &&
                !TextUtils.isEmpty(model.getCurrency()) && model.getPriceSubItems() > 0 && model.getPriceUpgrade() > 0 && model.getPriceUpgradeSale() > 0
                && model.getProducts() != null && model.getProducts().size()>0 && checkInternetConnection(context)&&!model.isInstalledAndFreeAll(context)) {
           // With the new banner style off, the checks above suffice; with it on, every banner
           // image must already be cached.
           if(!settingsApp.getNewProBannerVisible()){
                return true;
            }else if(model.getImages()!=null&&model.getImages().size()!=0&&PhotoBaseApplication.getInstance().getProImagesCacher().isAlImagesCached(model.getImages())){
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Same conditions as isShowNow, but without the network test and without the subscription
     * test. Only the all-free setting short-circuits it.
     */
    public static boolean isShowNowExceptInternetConection(Context context) {
        SettingsApp settingsApp = new SettingsApp(context);
        UpgradeBannerModel model = settingsApp.getUpgradeBannerModel();
        int sharingsCount = settingsApp.getSharingsCount();
        settingsApp.getUpgradeBannerShows();
        boolean isAllFree = settingsApp.isAllFree();
        if (isAllFree) {
            return false;
        }
        if (model != null && model.isShow() && !model.isByedAll() && !model.isBuyed() && !model.isDisabled()
                && !new PhotoProUnlockManager(context).isProVersion() && model.getCountsSharingsBeforeShowValue() <= sharingsCount
                && !TextUtils.isEmpty(model.getCurrency()) && model.getPriceSubItems() > 0 && model.getPriceUpgrade() > 0 && model.getPriceUpgradeSale() > 0
                && model.getProducts() != null && model.getProducts().size()>0&&!model.isInstalledAndFreeAll(context)) {
            if(!settingsApp.getNewProBannerVisible()){
                return true;
            }else if(model.getImages()!=null&&model.getImages().size()!=0&&PhotoBaseApplication.getInstance().getProImagesCacher().isAlImagesCached(model.getImages())){
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * True only when an active network exists and reports both available and connected. A missing
     * service or any exception gives false.
     */
    private static boolean checkInternetConnection(Context context) {
        // get Connectivity Manager object to check connection
        try {
            ConnectivityManager connec = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Check for network connections
            if (connec != null && connec.getActiveNetworkInfo() != null
                    && connec.getActiveNetworkInfo().isAvailable()
                    && connec.getActiveNetworkInfo().isConnected()) {
                // if connected with internet

                return true;

            } else {
                System.out.println("Internet Connection Not Present");
                return false;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }


    /**
     * Installs the stored bundle as bought, the sale or regular variant as chosen by isSale.
     * Without a stored model it returns before any listener callback. The dialog is shown on the
     * calling thread before the background work starts.
     */
    public void install(boolean isSale, boolean isUpdate, String url) {
        UpgradeBannerModel model = new SettingsApp(activity).getUpgradeBannerModel();
        if (model == null) {
            return;
        }
        final UpgradeBannerModel upgradeBannerModel = model;

        final PhotoShopItemModel itemDetailsModel = mapModel(isSale, model);
        final boolean overWrite = isUpdate;
        final String fileLink = url;

        //install package
        if (listener != null) {
            listener.onLoadStart();
        }
        final FilterStorage filterStorage = new FilterStorage();
        final PhotoInstallDialog photoInstallDialog = new PhotoInstallDialog(activity);
        photoInstallDialog.setFlterStorage(filterStorage);
        photoInstallDialog.setActivity(activity);
        photoInstallDialog.show();
        // The pool executor lets this run alongside other AsyncTasks instead of queuing behind
        // them on the serial default.
        new AsyncTask<Void, Void, Throwable>() {
            @Override
            protected Throwable doInBackground(Void... params) {
                // Stickers and backgrounds are registered before the filter bundle is saved, so
                // they count as bought even if the save then fails.
                try {
                    installSubtypes(upgradeBannerModel);
                    // The dialog is the storage listener, which lets it follow saving progress.
                    filterStorage.setListener(photoInstallDialog);
                    filterStorage.saveBundle(itemDetailsModel, activity, false, overWrite, fileLink, true);

                    return null;
                } catch (Throwable th) {
                    // The error is returned instead of thrown, so onPostExecute can report it on
                    // the main thread.
                    return th;
                }

            }

            @Override
            protected void onPostExecute(Throwable th) {
                try {
                    photoInstallDialog.hide();
                    // A forced cancel ends the flow with onLoadEnd only, even when the background
                    // work failed, and no error dialog is shown.
                    if (photoInstallDialog.isCanceledForce()) {
                        if (listener != null) {
                            listener.onLoadEnd();
                        }
                        return;
                    }
                } catch (Throwable th1) {
                    th1.printStackTrace();
                }
                if (th != null) {
                    try {
                        PhotoHandledException.logHandled("On pack install failed" + "\n" + "Message: " + new StringWriter().toString(), null);
                    } catch (Throwable exc) {
                        exc.printStackTrace();
                    }
                    // Errors whose text mentions "space" get the no-space dialog without retry;
                    // all others get the retry dialog. Both dialogs send onLoadEnd when dismissed
                    // with their cancel button.
                    if (contasinsText(th, "space")) {
                        showSpaceErrorDialog();
                    } else {
                        // The retry dialog carries isSale, with overwrite off and an empty link.
                        showErrorDialog(isSale, false, "");
                    }

                    return;
                }

                // On success the listener gets onLoadSucess then onLoadEnd, and the PACK_BY
                // broadcast follows.
                if (listener != null) {

                    listener.onLoadSucess();
                }


                if (listener != null) {

                    listener.onLoadEnd();
                }

                activity.sendBroadcast(new Intent("pic.photoeditor.collagemaker.PACK_BY"));

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Tests the message, the localized message and toString, each lowercased, so s must be
     * lowercase. Example: a message "No SPACE left" matches "space"; toString can also match
     * through the exception's class name when the message is null.
     */
    private boolean contasinsText(Throwable th, String s) {
        String msg = th.getMessage();
        if (!TextUtils.isEmpty(msg) && msg.toLowerCase().contains(s)) {
            return true;
        }
        msg = th.getLocalizedMessage();
        if (!TextUtils.isEmpty(msg) && msg.toLowerCase().contains(s)) {
            return true;
        }
        msg = th.toString();
        if (!TextUtils.isEmpty(msg) && msg.toLowerCase().contains(s)) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the background thread. Sticker products are registered with the sticker factory, and
     * background products are marked bought with the current time.
     */
    private void installSubtypes(UpgradeBannerModel response) {
        // register bought stickers
        PhotoStickersFactory stickersFactory = new PhotoStickersFactory(activity);
        for (UpgradeBannerModel.Product product : response.getProducts()) {
            if (product.isTypeSticker()) {
                PhotoSvgGroup group = new PhotoSvgGroup();
                group.setSystemName(product.getSystem_name());
                stickersFactory.onStickerByed(group);
            }
        }
        // add bgs to bought list
        PhotoPurchaseManager photoPurchaseManager = new PhotoPurchaseManager(activity);
        for (UpgradeBannerModel.Product product : response.getProducts()) {
            if (product.isTypeBg()) {
                photoPurchaseManager.setPurchased(product.getSystem_name(), System.currentTimeMillis());
            }
        }
    }


    /**
     * Marks every product of a bought bundle as purchased with the bundle's purchase date. Missing
     * ids, no products, or neither id bought leave everything unchanged.
     */
    public static void setBundlesBought(UpgradeBannerModel upgradeBannerModel, Context context) {
        if (upgradeBannerModel == null) {
            return;
        }
        String regular = upgradeBannerModel.getProduct_id();
        String upgrade = upgradeBannerModel.getProduct_sale_id();
        if (TextUtils.isEmpty(regular) || TextUtils.isEmpty(upgrade) || upgradeBannerModel.getProducts() == null || upgradeBannerModel.getProducts().size() == 0) {
            return;
        }
        PhotoPurchaseManager photoPurchaseManager = new PhotoPurchaseManager(context);
        boolean isBuyedRegular = photoPurchaseManager.isPurchased(regular);
        boolean isBuyedUpgrade = photoPurchaseManager.isPurchased(upgrade);
        if (!isBuyedRegular && !isBuyedUpgrade) {
            return;
        }
        long durchaseDate;
        durchaseDate = -1;
        // When both are bought the upgrade date wins. Example: regular 1000 and upgrade 2000 give
        // 2000 for all products.
        if (isBuyedRegular) {
            durchaseDate = photoPurchaseManager.getPurchaseDate(regular);
        }
        if (isBuyedUpgrade) {
            durchaseDate = photoPurchaseManager.getPurchaseDate(upgrade);
        }
        for (int i = 0; i < upgradeBannerModel.getProducts().size(); i++) {
            UpgradeBannerModel.Product product = upgradeBannerModel.getProducts().get(i);
            if (product == null) {
                continue;
            }
            // Null entries are skipped; duplicates just write the same name again.
            photoPurchaseManager.setPurchased(product.getSystem_name(), durchaseDate);
        }
    }

    /**
     * Builds a shop item already marked bought and free, so saveBundle treats it as owned. Only
     * filter-type products become packs in it.
     */
    private PhotoShopItemModel mapModel(boolean isSale, UpgradeBannerModel upgradeBannerModel) {
        FilterPacks.Bundle bundleApi = new FilterPacks.Bundle(null);
        PhotoShopItemModel photoShopItemDetailsModel = new PhotoShopItemModel(bundleApi);

        // The system name and the price value both follow isSale: the sale id with the sale price,
        // or the product id with the regular price.
        photoShopItemDetailsModel.setSystemName(isSale ? upgradeBannerModel.getProduct_sale_id() : upgradeBannerModel.getProduct_id());
        photoShopItemDetailsModel.setByed(true);
        photoShopItemDetailsModel.setIsForShare(false);
        photoShopItemDetailsModel.setIsFree(true);
        photoShopItemDetailsModel.setIsNew(true);
        photoShopItemDetailsModel.setIsTryable(false);
        photoShopItemDetailsModel.setName("");
        photoShopItemDetailsModel.setPrice("");
        photoShopItemDetailsModel.setPriceCurrencyCode(upgradeBannerModel.getCurrency());
        photoShopItemDetailsModel.setPriceValue(isSale ? upgradeBannerModel.getPriceUpgradeSale() : upgradeBannerModel.getPriceUpgrade());
        photoShopItemDetailsModel.setSynchronized(true);
        photoShopItemDetailsModel.setType("bundle");

        for (UpgradeBannerModel.Product product : upgradeBannerModel.getProducts()) {
            if (product.isTypeFilter()) {
                FilterPacks.Pack pack = new FilterPacks.Pack();
                pack.setBinaryUrl(product.getBinaryUrl());
                pack.setByed(true);
                pack.setCountFilters(0);
                pack.setCoverUrl("");
                // Packs are keyed by the product's id and named by its system name, with no filter
                // count or cover.
                pack.setId(product.getId().toString());
                pack.setName(product.getSystem_name());
                pack.setPrice("");
                pack.setSynchronized(true);
                pack.setSystemName(product.getSystem_name());
                photoShopItemDetailsModel.getPacks().add(pack);
            }
        }

        return photoShopItemDetailsModel;
    }

    private void showErrorDialog(final boolean isSale, final boolean isUpdate, final String url) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.shop_details_request_error_message);
            // Retry starts install from scratch, which fires onLoadStart again, and then closes
            // this dialog.
            builder.setPositiveButton(R.string.shop_details_request_error_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    install(isSale, isUpdate, url);
                    dialog.cancel();
                }
            });
            builder.setNeutralButton(R.string.shop_details_request_error_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (listener != null) {
                        listener.onLoadEnd();
                    }
                }
            });
            builder.show();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void showSpaceErrorDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.shop_details_request_no_space_error_message);
            builder.setNeutralButton(R.string.shop_details_request_no_space_error_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (listener != null) {
                        listener.onLoadEnd();
                    }
                }
            });
            builder.show();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }


    /**
     * Install callbacks: onLoadStart when work begins, onLoadSucess after a good save, and
     * onLoadEnd to close each flow, whether it succeeded, was cancelled or was dismissed after an
     * error.
     */
    public interface Listener {
        void onLoadStart();

        void onLoadSucess();

        void onLoadEnd();
    }

    /**
     * Store callbacks for the banner; each one ends the request through onUpgradeRequestFinish.
     * data must be set through setData before onInventoryGet runs.
     */
    class BuyHelperImpl extends PhotoBuyHelper {
        private UpgradeBannerModel data;

        public BuyHelperImpl(Activity activity) {
            super(activity);
        }

        @Override
        public void onFailedToCreateIabHelper(IabResult result) {
            onUpgradeRequestFinish();
        }

        @Override
        public void onFailedToQueryInventory(IabResult result) {
            String s = "";
            s += result;
            s += " ";
            s += result.getResponse();
            s += " ";
            s += result.getMessage();
            onUpgradeRequestFinish();
        }

        public void setData(UpgradeBannerModel data) {
            this.data = data;
        }

        @Override
        public void onInventoryGet(Inventory inventory) {
            super.onInventoryGet(inventory);

            double priceRegular = 0;
            double priceUpgrade = 0;
            double priceModules = 0;
            String currencyCode = "";

            SkuDetails skuRegular = inventory.getSkuDetails(data.getProduct_id());
            SkuDetails skuUpgrade = inventory.getSkuDetails(data.getProduct_sale_id());

            priceRegular = skuRegular != null ? skuRegular.getPriceDouble() : 0;
            // A SKU the store does not return prices as 0, which keeps isShowNow false.
            priceUpgrade = skuUpgrade != null ? skuUpgrade.getPriceDouble() : 0;
            // priceModules sums the product SKUs, for example 0.99 plus 1.99 gives 2.98. The
            // currency comes from the last product SKU that has one, never from the bundle SKUs.
            for (UpgradeBannerModel.Product product : data.getProducts()) {
                SkuDetails sku = inventory.getSkuDetails(product.getSystem_name());
                if (sku != null) {
                    priceModules += sku.getPriceDouble();
                    if (!TextUtils.isEmpty(sku.getPriceCurrencyCode())) {
                        currencyCode = sku.getPriceCurrencyCode();
                    }
                }
            }
            SettingsApp settingsApp = new SettingsApp(activity);
            if (!settingsApp.isOldPurchasesSendToServer()) {
                // The flag is set before sending, so old purchases are sent to the server at most
                // once, even if sending fails.
                settingsApp.setOldPurchasesSendToServer(true);
                List<Purchase> allPurchases = inventory.getAllPurchases();
                for (Purchase p : allPurchases) {
                    PhotoPurchaseTrackInvokerPhoto photoPurchaseTrackInvoker = new PhotoPurchaseTrackInvokerPhoto(activity, new PurchaseTrackListenr(activity));
                    photoPurchaseTrackInvoker.send(p.getOrderId(), p.getSku());
                }
            }

            List<String> buyedIds = new ArrayList<String>();
            // The bought list is rebuilt from every store purchase, replacing whatever the model
            // held.
            for (Purchase purchase : inventory.getAllPurchases()) {
                buyedIds.add(purchase.getSku());
            }
            data.setByed(buyedIds);
            new PhotoProUnlockManager(activity).addBoughtProductsIfNeeded(data);

            data.setPriceSubItems(priceModules);
            data.setPriceUpgrade(priceRegular);
            data.setPriceUpgradeSale(priceUpgrade);
            data.setCurrency(currencyCode);
            data.setProButtonShow(true);
            ImagePreloader.getInstance().load(data.getUrl(), null, null, new NoOpImageListener());
            // Pruning runs before the save, so the stored model holds the pruned product list.
            PhotoUpgradeBannerManager.this.removeUpDatePacks(data);
            settingsApp.setUpgradeBannerModel(data);
            activity.sendBroadcast(new Intent("pic.photoeditor.collagemaker.EVENT_UPDATE_PRO_BUTTON"));

            PhotoProUnlockManager photoProUnlockManager = new PhotoProUnlockManager(activity);
            // Pro builds record both bundle ids as bought with date 0 before setBundlesBought
            // runs, so every product then also gets date 0.
            if (photoProUnlockManager.isProVersion()) {
                photoProUnlockManager.unlockIfNeeded();
                new PhotoPurchaseManager(activity).setPurchased(data.getProduct_id(), 0);
                new PhotoPurchaseManager(activity).setPurchased(data.getProduct_sale_id(), 0);
                data.addByed(data.getProduct_sale_id());
            }
            PhotoUpgradeBannerManager.setBundlesBought(data, activity);

            onUpgradeRequestFinish();
        }
    }
}
