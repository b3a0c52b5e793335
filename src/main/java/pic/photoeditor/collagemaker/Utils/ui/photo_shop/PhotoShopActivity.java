/*
 * Shows the shop of filter bundles in a grid. On create it loads a native ad banner, shows a
 * waiter, and requests the bundle list through PhotoShopInvokerPhoto. FilterPacksListener takes
 * the response, filters it, maps the bundles into adapter items and marks locally known purchases
 * as bought. BuyHelperShop later receives store inventory, which overwrites prices and purchase
 * flags. A failed inventory query schedules a repeat of the local purchase marking, and a
 * pro-upgrade broadcast triggers the same marking again. Tapping an item opens its details screen.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_shop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.ArrayList;
import java.util.List;

import lib.ImageLoaderManager;
import lib.PauseOnScrollListener;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoApiListener;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers.PhotoShopInvokerPhoto;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoConfigManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoPurchaseManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.FilterPacks;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.IabResult;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Inventory;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Purchase;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.SkuDetails;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_details.PhotoShopDetailsActivity;

public class PhotoShopActivity extends PhotoBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Container whose children are replaced by the inflated native ad view each time an ad loads.
     */
    private FrameLayout relative_banner_ad;
    private Context context;

    private PhotoShopInvokerPhoto invoker;

    public static final void show(Context context) {
        Intent intent = new Intent(context, PhotoShopActivity.class);
        context.startActivity(intent);
    }

    /**
     * NEW_TASK lets a non-activity context start this screen. SINGLE_TOP reuses the instance
     * already on top instead of stacking a second shop.
     */
    public static void showFromPush(Context context) {
        Intent intent = new Intent(context, PhotoShopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private View closeView;

    private GridView listView;
    private View waiterView;
    private View retryLayout;
    private View retryButtonView;
    private View retryTextView;

    private FilterPacks filterPacks;
    private PhotoShopAdapter adapter;
    /**
     * Set only by BuyHelperShop.onInventoryGet. updatePrices and removeNewsFromBudge both return
     * early while it is still null.
     */
    public Inventory inventory;
    private PhotoBuyHelper buyHelper;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy; see
     * UpgradeProPurchasedReceiver.
     */
    private BroadcastReceiver upgradeProPurchasedReceiver = new UpgradeProPurchasedReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_shop);
        context = PhotoShopActivity.this;
        relative_banner_ad = (FrameLayout) findViewById(R.id.relative_banner_ad);

        // Any exception from ad setup is swallowed so the shop still opens without a banner.
        try {
            refreshAd();
        } catch (Exception e) {
            // Ad loading failures are ignored
        }

        closeView = findViewById(R.id.close);
        listView = (GridView) findViewById(R.id.list);
        waiterView = findViewById(R.id.waiter);
        retryLayout = findViewById(R.id.retry);
        retryButtonView = findViewById(R.id.retry_button);
        retryTextView = findViewById(R.id.retry_text);
        closeView.setOnClickListener(this);
        retryButtonView.setOnClickListener(this);
        adapter = new PhotoShopAdapter(this);
        listView.setAdapter(adapter);

        setPauseScrollListener();
        // onLoad puts the screen in its waiting state before the request starts. The grid stays
        // hidden until FilterPacksListener calls onLoaded or onError.
        onLoad();
        startLoad();
        listView.setOnItemClickListener(this);

        // The helper is created after the list request has started. Its inventory callback only
        // touches adapter items that already exist, and updatePrices returns early while the
        // adapter is empty.
        buyHelper = new BuyHelperShop(this);
        buyHelper.onCreate();

        Utils.googleActionSend("shop", "open", "filters", this);

        updateColumnsNum();

        registerReceiver(upgradeProPurchasedReceiver,
                new IntentFilter(pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_upgrade.PhotoUpgradeBannerActivity.UPGRADE_PRO_PURCHASED));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the column count whenever a configuration change reaches the activity, for
        // example on rotation.
        updateColumnsNum();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        ImageLoaderManager.getInstance().resume();
        // Clears the shared SVG cache and resumes image loading, which may have been paused by the
        // scroll listener or another screen, before the adapter resumes.
        PhotoSvgHash.getInstance().getMap().clear();
        System.gc();
        adapter.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // the failure is only logged.
        try {
            unregisterReceiver(upgradeProPurchasedReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (adapter != null) adapter.onDestroy();
        super.onDestroy();
        // Cache release and helper teardown run after super.onDestroy, and any failure there is
        // printed, not rethrown.
        try {
            ImageLoaderManager.getInstance().release().release();
            PhotoSvgHash.getInstance().getMap().clear();
            System.gc();
            buyHelper.onDestroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (closeView == v) {
            finish();
        }
        // Retry reruns the whole list load, which shows the waiter again and replaces the invoker.
        if (retryButtonView == v) startLoad();
    }

    /**
     * onLoad, onLoaded and onError switch between the three exclusive states: waiter, grid, and
     * retry panel. Exactly one is visible after each call.
     */
    public void onError() {
        try {
            waiterView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the last clicked adapter item. Only a PhotoShopItemModel opens the details screen, and
     * other item types are ignored.
     */
    private Object adapterViews;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapterViews = parent.getItemAtPosition(position);
        if (adapterViews instanceof PhotoShopItemModel) {
            PhotoShopDetailsActivity.show(this, (PhotoShopItemModel) adapterViews);
        }
    }

    public void onLoad() {
        waiterView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }

    public void onLoaded() {
        waiterView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
    }

    /**
     * Marks every SKU in the store inventory's purchases as viewed in PhotoConfigManager, so
     * purchased packs are no longer counted as new. A missing inventory or purchase list leaves
     * everything unchanged.
     */
    public void removeNewsFromBudge() {
        if (inventory == null) return;
        if (inventory.getAllPurchases() == null) return;
        PhotoConfigManager config = new PhotoConfigManager(this);
        for (Purchase p : inventory.getAllPurchases()) {
            config.setViewed(p.getSku());
        }
    }

    /**
     * Cancels and drops any earlier invoker before creating a new one, so each retry starts a
     * fresh request with its own listener.
     */
    public void startLoad() {
        onLoad();

        if (invoker != null) {
            invoker.cancel();
            invoker.cancelRequest();
            invoker = null;
        }

        invoker = new PhotoShopInvokerPhoto(this, new FilterPacksListener());
        invoker.getList();
    }

    class FilterPacksListener implements PhotoApiListener<FilterPacks> {
        @Override
        public void onDataLoad(FilterPacks respObj, Throwable error) {
            if (error != null) {
                onError();
                return;
            }
            filterPacks = respObj;
            removeBundlesForOnlyPro(filterPacks);
            removeUpDatePacks(filterPacks);
            updateAdapter(filterPacks);
            onLoaded();
        }
    }

    /**
     * When the only-pro setting is on, removes every entry whose type is "bundle", ignoring case.
     * After a removal the index is stepped back so the next element is not skipped. For example,
     * with [bundle A, pack B], removing index 0 sets i to -1, the loop raises it to 0, and B is
     * checked.
     */
    private void removeBundlesForOnlyPro(FilterPacks filterPacks) {
        if (filterPacks == null || filterPacks.getList() == null) return;

        boolean isOnlyPro = new SettingsApp(this).getOnlyPro();
        if (!isOnlyPro || !new SettingsApp(this).getOnlyPro()) return;

        if (filterPacks == null) return;

        for (int i = 0; i < filterPacks.getList().size(); i++) {
            FilterPacks.Bundle bundle = filterPacks.getList().get(i);
            if ("bundle".equalsIgnoreCase(bundle.getType())) {
                filterPacks.getList().remove(i);
                i--;
            }
        }
    }

    // Removes packs added to a purchased bundle after its purchase date
    private void removeUpDatePacks(FilterPacks filterPacks) {

        // The pro build skips this filtering entirely.
        if (getResources().getBoolean(R.bool.isProVersion)) return;

        if (filterPacks == null || filterPacks.getList() == null || filterPacks.getList().size() == 0) return;

        PhotoPurchaseManager pManager = new PhotoPurchaseManager(PhotoShopActivity.this);

        for (int i0 = 0; i0 < filterPacks.getList().size(); i0++) {
            FilterPacks.Bundle bundle = filterPacks.getList().get(i0);
            if (bundle == null || bundle.getPacks() == null || bundle.getPacks().size() == 0)
                continue;

            // The purchase date of the bundle is compared with each pack's from-date. For example,
            // with a purchase date of 1000, a pack dated 1500 is removed and a pack dated 800 is
            // kept. Bundles that are not purchased keep all their packs.
            long purchaseDate = pManager.getPurchaseDate(bundle.getSystemName());
            boolean isPurchased = pManager.isPurchased(bundle.getSystemName());

            if (!isPurchased) continue;
            for (int i1 = 0; i1 < bundle.getPacks().size(); i1++) {
                FilterPacks.Pack pack = bundle.getPacks().get(i1);
                boolean remove = isPurchased && pack.getFromDateValue() > purchaseDate;

                if (remove) {
                    bundle.getPacks().remove(i1);
                    // Steps the index back after a removal so the pack that shifted into this slot
                    // is still checked.
                    i1--;
                }
            }
        }
    }

    private void setPauseScrollListener() {
        // Hands the scroll listener the shared image loader, which lets image loading pause while
        // the grid scrolls.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoaderManager.getInstance());
        listView.setOnScrollListener(listener);
    }

    /**
     * Marks items as bought and free using only local settings and PhotoPurchaseManager. The store
     * inventory is not used here. Every adapter item is cast to PhotoShopItemModel, so the adapter
     * must hold only that type. This runs after the list is filled, from the delayed retry task
     * and from the pro-upgrade broadcast.
     */
    private void startPriceUpdate() {
        List<String> prodList = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            PhotoShopItemModel mode = (PhotoShopItemModel) adapter.getItem(i);
            String systemName = mode.getSystemName();
            if (systemName != null) {
                prodList.add(systemName);
            }
        }

        boolean isAllFree = new SettingsApp(this).isAllFree();

        // If either free setting is on, every item becomes bought, free, not tryable, not for
        // share, with price "0" USD. The items are redrawn and the method returns.
        if (new SettingsApp(this).isProductsFree() || isAllFree) {
            for (int i = 0; i < adapter.getCount(); i++) {
                PhotoShopItemModel mode = (PhotoShopItemModel) adapter.getItem(i);
                mode.setByed(true);
                mode.setSynchronized(true);
                mode.setIsForShare(false);
                mode.setIsFree(true);
                mode.setIsTryable(false);
                mode.setPrice("0");
                mode.setPriceCurrencyCode("USD");
                mode.setPriceValue(0.0);
            }
            adapter.notifyDataSetChanged();
            return;
        } else {
            PhotoPurchaseManager purchaseManager = new PhotoPurchaseManager(PhotoShopActivity.this);
            for (int i = 0; i < adapter.getCount(); i++) {
                PhotoShopItemModel mode = (PhotoShopItemModel) adapter.getItem(i);
                // An item counts as owned if either its bundle system name or its single-pack
                // system name is recorded as purchased. Owned items get the same free state as
                // above, and other items keep the values set by the mapper.
                if (purchaseManager.isPurchased(mode.getSystemName())) {
                    mode.setByed(true);
                    mode.setSynchronized(true);
                    mode.setIsForShare(false);
                    mode.setIsFree(true);
                    mode.setIsTryable(false);
                    mode.setPrice("0");
                    mode.setPriceCurrencyCode("USD");
                    mode.setPriceValue(0.0);

                    continue;
                }
                if (purchaseManager.isPurchased(mode.getSystemNameForSinglePack())) {
                    mode.setByed(true);
                    mode.setSynchronized(true);
                    mode.setIsForShare(false);
                    mode.setIsFree(true);
                    mode.setIsTryable(false);
                    mode.setPrice("0");
                    mode.setPriceCurrencyCode("USD");
                    mode.setPriceValue(0.0);
                }
            }
            adapter.notifyDataSetChanged();
            return;
        }

    }

    /**
     * Appends one mapped item per non-null bundle without clearing the adapter first, then applies
     * local purchase state before the redraw.
     */
    private void updateAdapter(FilterPacks filterPacks) {
        for (FilterPacks.Bundle bundle : filterPacks.getList()) {
            if (bundle != null) adapter.add(PhotoShopItemMapper.create(bundle, this));
        }

        startPriceUpdate();

        adapter.notifyDataSetChanged();
    }

    private void updateColumnsNum() {
        Rect rect = Utils.getDisplaySize(this);
        // A display wider than it is tall gets 2 columns and any other shape gets 1. For example,
        // 1920 by 1080 gives 2 columns, and 1080 by 1920 gives 1.
        listView.setNumColumns(rect.width() > rect.height() ? 2 : 1);
        listView.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    class BuyHelperShop extends PhotoBuyHelper {

        public BuyHelperShop(Activity activity) {
            super(activity);
        }

        @Override
        protected void onFailedToQueryInventory(IabResult result) {
            // The handler uses the main looper, so the retry runs on the UI thread where the
            // adapter lives. After 10000 ms it repeats only the local marking in startPriceUpdate;
            // it does not query inventory again.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new RetryPriceUpdateTask(), 10000);
        }

        @Override
        protected void onInventoryGet(Inventory inventory) {
            super.onInventoryGet(inventory);
            // The field must be set before updatePrices and removeNewsFromBudge run, because both
            // read it and both return early while it is null.
            PhotoShopActivity.this.inventory = inventory;
            updatePrices();
            removeNewsFromBudge();
        }

        class RetryPriceUpdateTask implements Runnable {
            @Override
            public void run() {
                startPriceUpdate();
            }
        }
    }

    /**
     * For each item that has a system name and store SKU details, copies the store's price text,
     * currency code and numeric price and marks the item synchronized. If the store also reports a
     * purchase, the bought flag becomes the developer-payload check result, so a mismatched
     * payload marks the item not bought. Items without details keep their earlier values.
     */
    public void updatePrices() {
        if (inventory == null) return;
        if (adapter == null) return;
        if (adapter.getCount() == 0) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            PhotoShopItemModel mode = (PhotoShopItemModel) adapter.getItem(i);
            if (TextUtils.isEmpty(mode.getSystemName())) continue;

            SkuDetails details = inventory.getSkuDetails(mode.getSystemName());
            Purchase purchase = inventory.getPurchase(mode.getSystemName());

            if (details == null) continue;
            mode.setPrice(details.getPrice());
            mode.setPriceCurrencyCode(details.getPriceCurrencyCode());
            mode.setPriceValue(details.getPriceDouble());
            mode.setSynchronized(true);

            if (purchase == null) continue;
            mode.setByed(buyHelper.verifyDeveloperPayload(purchase));
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshAd() {
        AdLoader.Builder builder;
        // Builds a loader for app-install native ads using the unit id in Utils.Native. Each
        // loaded ad is inflated from photo_item_banner, filled in, and replaces whatever the
        // banner container held.
        builder = new AdLoader.Builder(this, Utils.Native);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                       .inflate(R.layout.photo_item_banner, null);
                populateAppInstallAdView(ad, adView);
                relative_banner_ad.removeAllViews();
                relative_banner_ad.addView(adView);
            }
        });

        // Load failures are ignored, which leaves the container as it was.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // The asset views are registered on the ad view before their content is set. setNativeAd
        // at the end links the ad object to those registered views.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // Only the first image is shown, and an empty image list leaves the image view untouched.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Reacts to the pro-purchase broadcast by rerunning startPriceUpdate, so items the local
     * settings and purchase records now treat as free or purchased are redrawn as bought.
     */
    class UpgradeProPurchasedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            startPriceUpdate();
        }
    }
}
