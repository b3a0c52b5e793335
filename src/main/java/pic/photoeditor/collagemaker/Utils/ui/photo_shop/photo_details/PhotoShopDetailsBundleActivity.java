/*
 * Shows one bundle of filter packs passed in as JSON: a header web page, a description, a pack
 * count, a grid of the packs and an action area that offers load, buy, try, loaded or a waiting
 * state. bindView fills the views from the parsed model, and bindViewLoad picks the action state
 * from what FilterStorage has installed and from the model's free, synchronized and bought flags.
 * The buy helper fills prices and purchase flags from the store inventory and then calls
 * bindViewLoad again; a confirmed purchase or a load tap runs loadPack, which saves the bundle on
 * a background thread and broadcasts the result. A native ad is loaded into its own container, and
 * a pro-upgrade receiver is registered in onCreate and unregistered in onDestroy.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import shared.JsonConverter;
import shared.PriceConstants;
import shared.SessionManager;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoConfigManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoPurchaseManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.FilterPacks;
import pic.photoeditor.collagemaker.Utils.photo_storage.FilterStorage;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Pack;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.IabResult;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Inventory;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Purchase;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.SkuDetails;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.GridViewWithHeaderAndFooter;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoBuyHelper;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoShopItemModel;

public class PhotoShopDetailsBundleActivity extends PhotoBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key: show() stores the JSON model under it and onCreate reads it back, so both
     * sides must use this same key.
     */
    private static final String KEY_PACK = "pack";
    /**
     * Set in onCreate from the display size; when true, the header and a footer spacer are moved
     * into the grid so they scroll with the packs.
     */
    boolean isPortret = true;
    boolean isTablet = true;
    private View viewHeader;
    private View closeView;
    private GridViewWithHeaderAndFooter listView;
    private TextView titleView;
    private TextView countView;
    /**
     * Progress view shown while loadPack runs; bindViewLoad, hideLoadWaiter and onPostExecute hide
     * it again.
     */
    private View waiterView;

    private View loadView;
    private View loadedView;
    private View byView;
    private View buyWaiterView;
    private View byLayout;
    private TextView byPriceView;
    /**
     * Receives the bundle's packs in bindViewList and is released in onDestroy.
     */
    private PhotoShopBunbleAdapter shopBunbleAdapter;
    /**
     * Created in onCreate before the intent is parsed, so bindViewLoad already finds it non-null;
     * its inventory callbacks update shopItemModel and redraw the action area.
     */
    private PhotoBuyHelper buyHelper;
    /**
     * Set by bindView; the click handlers, the inventory callbacks and loadPack all read this
     * field and expect it to be non-null.
     */
    private PhotoShopItemModel shopItemModel;
    private Context context;
    private LinearLayout linear_google_ad;
    private View detailsLayout;
    private TextView detailsView;
    private WebView headerImage;
    /**
     * Empty grid footer used in portrait so the last rows can scroll clear of the button area; its
     * minimum height is set in onCreate and raised in bindViewList.
     */
    private View footerHolder;
    private View buttonsLoadLayout;
    private View tryPackView;
    /**
     * Converted with Utils.dpToPx; for example, at a density of 2 this gives 70 px, and the button
     * height dimension is added on top.
     */
    private static final int BUTTONS_LAYOUT_MIN_HEIGHT = 35;//dp

    /**
     * Builds an ad loader for the Utils.Native unit; when an ad arrives it inflates the small
     * unified layout, fills it and makes it the only child of linear_google_ad. A failed load
     * leaves the container as it was.
     */
    private void refreshAd() {
        AdLoader.Builder builder = new AdLoader.Builder(PhotoShopDetailsBundleActivity.this, Utils.Native);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_photo_unified_small, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);

                // Clearing first keeps a single ad view in the container even if the load callback
                // runs more than once.
                linear_google_ad.removeAllViews();
                linear_google_ad.addView(adView);
            }

        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        // The request is asynchronous; the listener above runs later, after onCreate has returned.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds each asset of the loaded ad to its view inside the inflated layout, hiding views for
     * assets the ad does not have.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);

        // Apps can check the VideoController's hasVideoContent property to determine if the
        // NativeAd has a video asset.
        if (vc.hasVideoContent()) {
            // Video ads use the media view and hide the still image; other ads do the reverse.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();
            // Uses the first image only; an empty image list or a missing drawable throws here and
            // is swallowed, which leaves the image view empty.
            try {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            } catch (Exception e) {
            }
        }

        // Registering the asset views lets the ad view know which child shows which asset before
        // the ad is attached.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            // Missing price and store use INVISIBLE, so they keep their space in the layout, while
            // a missing icon uses GONE and frees its space.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // Attached last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Entry point for opening the screen: the item is serialized with JsonConverter, and onCreate
     * parses it back with the same converter, so the model must survive that round trip.
     */
    public static final void show(Context context, PhotoShopItemModel item) {
        Intent intent = new Intent(context, PhotoShopDetailsBundleActivity.class);
        intent.putExtra(KEY_PACK, new JsonConverter().toJson(item));
        context.startActivity(intent);
    }

    /**
     * Restores the action area after waiting, with the same rule as onPostExecute: a free item
     * shows the load button and any other item shows the buy layout. It reads shopItemModel, so it
     * needs bindView to have run.
     */
    public void hideLoadWaiter() {
        if (shopItemModel.getIsFree()) {
            loadView.setVisibility(View.VISIBLE);
        } else {
            byLayout.setVisibility(View.VISIBLE);
        }
        waiterView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. waiterView is registered as well but matches no branch,
        // so taps on it do nothing.
        if (v == closeView) {
            close();
        }

        if (v == loadView) {
            // Plain install, neither trial nor purchase, with no receipt.
            loadPack(false, false, null);
        }

        if (v == byView) {
            startBuy();
        }

        if (v == tryPackView) {
            // Same install path with isTry set, which saveBundle receives as its trial flag.
            loadPack(true, false, null);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finds the views, configures the header and grid, creates the buy helper, then parses and
     * binds the model; a missing or unparsable model closes the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_shop_details_bundle);
        context = this;
        linear_google_ad = (LinearLayout) findViewById(R.id.linear_google_ad);
        // Errors while starting the ad request are swallowed so the screen still opens without an
        // ad.
        try {
            refreshAd();
        } catch (Exception e) {
            e.getMessage();
        }

        Rect size = Utils.getDisplaySize(this);
        PhotoShopItemModel model = null;
        // A square screen counts as landscape; for example, 1080x1920 gives portrait and 1920x1080
        // does not.
        isPortret = size.width() < size.height();
        isTablet = true;

        viewHeader = findViewById(R.id.headerLayout);
        closeView = findViewById(R.id.close);
        listView = (GridViewWithHeaderAndFooter) findViewById(R.id.list);
        titleView = (TextView) findViewById(R.id.name);
        countView = (TextView) findViewById(R.id.count);
        waiterView = findViewById(R.id.waiter);
        byView = findViewById(R.id.by);
        buyWaiterView = findViewById(R.id.buyWaiter);
        byPriceView = (TextView) findViewById(R.id.byPrice);

        loadView = findViewById(R.id.load);
        loadedView = findViewById(R.id.loaded);
        byLayout = findViewById(R.id.by_layout);
        tryPackView = findViewById(R.id.try_pack);
        detailsView = (TextView) findViewById(R.id.details);
        detailsLayout = findViewById(R.id.detailsLayout);
        headerImage = (WebView) findViewById(R.id.headerImage);
        buttonsLoadLayout = findViewById(R.id.buttonsLoadLayout);

        // Initial spacer height; the button area has not been measured yet, so only the minimum is
        // known here.
        int height = (int) (Utils.dpToPx(BUTTONS_LAYOUT_MIN_HEIGHT, this) + getResources().getDimension(R.dimen.shop_details_button_height));
        footerHolder = new View(this);
        footerHolder.setMinimumHeight(height);

        // JavaScript stays on so the header page can run its scripts, while hidden scrollbars, no
        // scroll container and the consuming touch listener make the web view behave as a fixed
        // picture.
        headerImage.getSettings().setJavaScriptEnabled(true);
        headerImage.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        headerImage.setVerticalScrollBarEnabled(false);
        headerImage.setHorizontalScrollBarEnabled(false);
        headerImage.setScrollContainer(false);
        headerImage.setOnTouchListener(new ConsumeTouchListener());

        closeView.setOnClickListener(this);
        loadView.setOnClickListener(this);
        byView.setOnClickListener(this);
        waiterView.setOnClickListener(this);

        tryPackView.setOnClickListener(this);


        shopBunbleAdapter = new PhotoShopBunbleAdapter(this);

        // The header is taken out of its layout parent first, because Android rejects adding a
        // view that already has a parent; both header and footer are added here, before the
        // adapter is set.
        if (isPortret) {
            final ViewGroup parent = (ViewGroup) viewHeader.getParent();
            parent.removeView(viewHeader);
            listView.addHeaderView(viewHeader);
            listView.addFooterView(footerHolder);
        }

        listView.setAdapter(shopBunbleAdapter);
        // The helper is created and started before bindView so that the load-state logic and the
        // inventory callbacks have it available.
        buyHelper = new BuyHelperImpl(this);
        buyHelper.onCreate();

        // An empty or missing extra leaves model null, which reaches finish() below; model also
        // stays null when parsing fails.
        String packJson = getIntent().getStringExtra(KEY_PACK);
        if (!TextUtils.isEmpty(packJson)) {
            try {
                model = new JsonConverter().fromJson(packJson, PhotoShopItemModel.class);
                bindView(model);
            } catch (Throwable e) {
                // A pack that cannot be parsed or shown closes the screen
                finish();
            }
        }

        // Marks the bundle as viewed under its system name through PhotoConfigManager; items
        // without a system name are skipped.
        if (model != null) {
            String packKey = model.getSystemName();
            if (!TextUtils.isEmpty(packKey)) {
                PhotoConfigManager manager = new PhotoConfigManager(this);
                manager.setViewed(packKey);
            }
        } else {
            finish();
        }

        // Listens for the pro-upgrade purchase action so the action area can switch to owned
        // without reopening the screen.
        registerReceiver(upgradeProPurchasedReceiver, new IntentFilter(pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_upgrade.PhotoUpgradeBannerActivity.UPGRADE_PRO_PURCHASED));

    }

    /**
     * Unregistering is wrapped so that a failure is only printed and the adapter and buy helper
     * are still released.
     */
    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(upgradeProPurchasedReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (shopBunbleAdapter != null) {
            shopBunbleAdapter.onDestroy();
        }
        buyHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Each time the screen returns to the foreground it resumes the shared session, empties
        // the shared SVG map and asks for a garbage collection.
        SessionManager.getInstance().resumeSession();
        PhotoSvgHash.getInstance().getMap().clear();
        System.gc();
        super.onResume();
    }

    private void bindView(PhotoShopItemModel item) {
        // The field is set first because the install checks used by bindViewLoad read
        // shopItemModel, not the parameter.
        this.shopItemModel = item;
        bindViewDescription(item);
        bindViewCount(item);
        bindViewTitle(item);
        bindViewLoad(item);
        bindViewList(item);
    }

    /**
     * The count is the number of packs, or 0 when there are none; Utils.numberEnding picks one of
     * the three ending strings for that count, and the chosen string is then formatted with the
     * count.
     */
    private void bindViewCount(PhotoShopItemModel item) {
        int count = 0;
        if (item != null && item.getPacks() != null) {
            count = item.getPacks().size();
        }

        if (item != null) {
            countView.setText(String.format(Utils.numberEnding(count, new String[]{getString(R.string.shop_bundle_item_count_ending0), getString(R.string.shop_bundle_item_count_ending1), getString(R.string.shop_bundle_item_count_ending2)}), count));
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the details block for an empty description, sizes the header web view to the screen
     * width and its layout height, then loads the item's HTML page.
     */
    private void bindViewDescription(final PhotoShopItemModel shopItemModel) {
        String description = shopItemModel.getDescription();
        if (TextUtils.isEmpty(description)) {
            detailsLayout.setVisibility(View.GONE);
        } else {
            detailsView.setText(description);
        }

        headerImage.measure(View.MeasureSpec.makeMeasureSpec(Utils.getDisplaySize(this).width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(headerImage.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        // The page load is posted 1000 ms later on the current thread's looper, so it happens
        // after onCreate has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                headerImage.loadUrl(shopItemModel.getHtmlUrl());
            }
        }, 1000);
    }

    /**
     * Gives the packs to the adapter and refreshes it, then resizes the footer spacer.
     */
    private void bindViewList(PhotoShopItemModel item) {
        if (item != null) {
            shopBunbleAdapter.setList(item.getPacks());
            shopBunbleAdapter.notifyDataSetChanged();
        }

        // Uses whichever is larger, the measured button area or the minimum; during onCreate
        // getHeight() is still 0, so the minimum of 35 dp plus the button height wins.
        int height = (int) Math.max(buttonsLoadLayout.getHeight(), Utils.dpToPx(BUTTONS_LAYOUT_MIN_HEIGHT, this) + getResources().getDimension(R.dimen.shop_details_button_height));
        footerHolder.setMinimumHeight(height);
    }

    /**
     * Chooses the action area's state. The checks run in order and the first match wins:
     * installed, installed with trials, free, then synchronized and bought or not.
     */
    private void bindViewLoad(PhotoShopItemModel item) {

        if (TextUtils.isEmpty(item.getPrice())) {
            byPriceView.setVisibility(View.GONE);
        } else {
            String buy = getString(R.string.shop_details_button_buy);
            // The label is formatted with PriceConstants.PRICE_PLACEHOLDER, not with the item's
            // price string.
            byPriceView.setText(String.format(buy, PriceConstants.PRICE_PLACEHOLDER));
            byPriceView.setVisibility(View.VISIBLE);
        }

        // Every action view is hidden first, so each branch below only has to turn on the views it
        // needs.
        byLayout.setVisibility(View.GONE);
        waiterView.setVisibility(View.GONE);
        loadedView.setVisibility(View.GONE);
        loadView.setVisibility(View.GONE);
        byView.setVisibility(View.GONE);
        buyWaiterView.setVisibility(View.GONE);

        // When every pack is installed and none is a trial, the item counts as loaded; an item
        // with no packs also lands here.
        if (isAllFiltersInstalledAndFree()) {
            loadedView.setVisibility(View.VISIBLE);
        } else if (isAllFiltersInstalledAndSameIsTrial()) {
            item.setIsTryable(Boolean.FALSE);
        } else if (item.isFree()) {
            loadView.setVisibility(View.VISIBLE);
        } else {
            // Buy and try are offered only once the bundle and all its packs have inventory data;
            // an item bought as a bundle, or whose packs are all bought, gets the load button.
            if (item.isSynchronized() && item.isAllPacksSynchronized()) {
                if (item.isByed() || item.isAllPacksByed()) {
                    loadView.setVisibility(View.VISIBLE);
                } else {
                    byLayout.setVisibility(View.VISIBLE);
                    byView.setVisibility(View.VISIBLE);
                    buyWaiterView.setVisibility(View.GONE);
                    tryPackView.setVisibility(item.isTryable() ? View.VISIBLE : View.GONE);
                }
            } else {
                // Without inventory data the buy area shows a spinner; onInventoryGet or the
                // 10-second retry calls this method again.
                byLayout.setVisibility(View.VISIBLE);
                byView.setVisibility(View.GONE);
                buyWaiterView.setVisibility(View.VISIBLE);
                tryPackView.setVisibility(View.GONE);

                if (buyHelper != null && item != null) {
                    List<String> list = new ArrayList<>();
                    list.add(item.getSystemName());
                    for (FilterPacks.Pack pack : item.getPacks()) {
                        list.add(pack.getSystemName());
                    }
                }
            }
        }
    }

    /**
     * An empty name hides the title view.
     */
    private void bindViewTitle(PhotoShopItemModel item) {
        String title = item.getName();

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
    }

    /**
     * When PhotoPurchaseManager reports either the bundle's system name or its single-pack name as
     * purchased, the model is rewritten as owned and free. bindViewLoad then takes the free branch
     * and shows load, unless every pack is already installed.
     */
    private void checkPurchased(PhotoShopItemModel itemModel) {
        PhotoPurchaseManager purchaseManager = new PhotoPurchaseManager(this);

        if (purchaseManager.isPurchased(itemModel.getSystemName()) || purchaseManager.isPurchased(itemModel.getSystemNameForSinglePack())) {

            itemModel.setByed(true);
            itemModel.setSynchronized(true);

            itemModel.setIsForShare(false);
            itemModel.setIsFree(true);
            itemModel.setIsTryable(false);

            itemModel.setPrice("0");
            itemModel.setPriceCurrencyCode("USD");
            itemModel.setPriceValue(0.0);
        }
    }

    private void close() {
        finish();
    }

    /**
     * Returns true if the message, the localized message or toString() contains the text; each
     * string is lower-cased first, but the text is not, so callers must pass it in lower case. For
     * example, "No space left on device" matches "space".
     */
    private boolean contasinsText(Throwable e, String text) {
        String local = e.getMessage();
        if (!TextUtils.isEmpty(local) && local.toLowerCase().contains(text)) {
            return true;
        }
        local = e.getLocalizedMessage();
        if (!TextUtils.isEmpty(local) && local.toLowerCase().contains(text)) {
            return true;
        }
        local = e.toString();
        if (!TextUtils.isEmpty(local) && local.toLowerCase().contains(text)) {
            return true;
        }
        return false;
    }

    /**
     * Fails on the first pack that FilterStorage does not have, or that is stored as a try pack; a
     * missing or empty pack list counts as all installed.
     */
    private boolean isAllFiltersInstalledAndFree() {
        if (shopItemModel != null && shopItemModel.getPacks() != null && shopItemModel.getPacks().size() > 0) {
            for (FilterPacks.Pack pack : shopItemModel.getPacks()) {
                Pack storagePack = FilterStorage.isFilterExist(pack.getId(), this);
                if (storagePack == null) {
                    return false;
                } else {
                    if (storagePack.isTryPack()) {
                        return false;
                    }
                }
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * True only when every pack is installed and at least one is a trial. For example, with three
     * packs all installed and one of them a trial the result is true, but if one pack is missing
     * it is false. An empty or missing pack list also returns true.
     */
    private boolean isAllFiltersInstalledAndSameIsTrial() {
        boolean ret = true;
        boolean isTrial = false;
        if (shopItemModel != null && shopItemModel.getPacks() != null && shopItemModel.getPacks().size() > 0) {
            for (FilterPacks.Pack pack : shopItemModel.getPacks()) {
                Pack storagePack = FilterStorage.isFilterExist(pack.getId(), this);
                if (storagePack == null) {
                    ret = false;
                } else {
                    if (storagePack.isTryPack()) {
                        isTrial = true;
                    }
                }
            }
        } else {
            return true;
        }
        return ret && isTrial;
    }

    /**
     * Installs the bundle: isTry marks a trial install, isRealBuy and recipt carry a confirmed
     * purchase's order id, and all three go straight to saveBundle.
     */
    private void loadPack(boolean isTry, boolean isRealBuy, final String recipt) {
        loadView.setVisibility(View.GONE);
        loadedView.setVisibility(View.GONE);
        byLayout.setVisibility(View.GONE);
        // The waiter replaces the action area until onPostExecute restores it.
        waiterView.setVisibility(View.VISIBLE);

        final FilterStorage filterStorage = new FilterStorage();
        // The dialog shows install progress; it is passed to the storage here and set as the
        // storage's listener in the background task.
        final PhotoInstallDialog installDialog = new PhotoInstallDialog(this);
        installDialog.setFlterStorage(filterStorage);
        installDialog.setActivity(this);
        installDialog.show();

        AsyncTask<Void, Void, Throwable> task = new AsyncTask<Void, Void, Throwable>() {
            @Override
            protected Throwable doInBackground(Void... params) {
                try {
                    filterStorage.setListener(installDialog);
                    // The exception is returned rather than thrown, so the result is handled on
                    // the main thread in onPostExecute.
                    filterStorage.saveBundle(shopItemModel, PhotoShopDetailsBundleActivity.this, isTry, isRealBuy, recipt, true);
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Throwable exception) {
                if (shopItemModel.getIsFree()) {
                    loadView.setVisibility(View.VISIBLE);
                } else {
                    byLayout.setVisibility(View.VISIBLE);
                }
                waiterView.setVisibility(View.GONE);
                installDialog.hide();

                // After a forced cancel of the install dialog, no error dialog or loaded state is
                // shown.
                if (!installDialog.isCanceledForce()) {
                    if (exception != null) {
                        exception.printStackTrace();
                        // Errors whose text mentions space get the dedicated no-space dialog;
                        // every other error gets the retry dialog.
                        if (contasinsText(exception, "space")) {
                            showSpaceErrorDialog();
                        } else {
                            showErrorDialog();
                        }
                    } else {
                        // These steps end with loadedView visible and the other
                        // states hidden.
                        byLayout.setVisibility(View.GONE);
                        waiterView.setVisibility(View.GONE);
                        loadedView.setVisibility(View.GONE);
                        loadView.setVisibility(View.GONE);

                        loadedView.setVisibility(View.VISIBLE);
                        // Tells other components that a pack bundle was installed.
                        sendBroadcast(new Intent("pic.photoeditor.collagemaker.PACK_BY"));
                    }
                }
            }
        };

        // The thread-pool executor runs this task without queueing it behind other AsyncTasks on
        // the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Failures while building or showing the dialog are printed instead of thrown.
     */
    private void showErrorDialog() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.shop_details_request_error_message);
            // Retry goes through onClick with loadView, which is the same as tapping the load
            // button.
            alertDialog.setPositiveButton(R.string.shop_details_request_error_retry, new RetryClickListener());
            alertDialog.setNeutralButton(R.string.shop_details_request_error_cancel, new ErrorDialogCancelListener());
            alertDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showSpaceErrorDialog() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.shop_details_request_no_space_error_message);
            alertDialog.setNeutralButton(R.string.shop_details_request_no_space_error_cancel, new SpaceErrorDialogCancelListener());
            alertDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The bundle's system name is used as the purchase SKU; the outcome comes back through
     * onPurchaseApplay.
     */
    private void startBuy() {
        buyHelper.buyPackage(shopItemModel.getSystemName());
    }

    /**
     * Created with the activity instance, so it already exists when onCreate registers it and
     * onDestroy unregisters it.
     */
    private BroadcastReceiver upgradeProPurchasedReceiver = new UpgradeProPurchasedReceiver();

    class RetryClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Calls the activity's onClick, so a retry runs the same plain install as the load
            // button.
            PhotoShopDetailsBundleActivity.this.onClick(loadView);
            dialog.cancel();
        }
    }

    class ErrorDialogCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    class SpaceErrorDialogCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * On the pro-upgrade broadcast it checks the purchase records again and redraws the action
     * area; the null check covers broadcasts that arrive before a model is bound.
     */
    class UpgradeProPurchasedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (shopItemModel != null) {
                checkPurchased(shopItemModel);
                bindViewLoad(shopItemModel);
            }
        }
    }

    /**
     * Store-billing callbacks for this screen: inventory results update the bundle and each pack,
     * and a confirmed purchase starts the install.
     */
    class BuyHelperImpl extends pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoBuyHelper {
        public BuyHelperImpl(Activity activity) {
            super(activity);
        }

        @Override
        public void buyPackage(String sku) {
            super.buyPackage(sku);
        }

        @Override
        public void onFailedToQueryInventory(IabResult result) {
            // Redraws the action area after 10 seconds on the main looper; the redraw does not
            // query the inventory again.
            new Handler(Looper.getMainLooper()).postDelayed(new ReloadViewLoadRunnable(), 10000L);
        }

        @Override
        public void onInventoryGet(Inventory inventory) {
            // With a null inventory the model is left unchanged, and only the redraw check below
            // runs.
            if (inventory != null) {
                SkuDetails skuDetails;
                Purchase purchase;

                String packSystemName = shopItemModel.getSystemName();
                skuDetails = inventory.getSkuDetails(packSystemName);
                purchase = inventory.getPurchase(packSystemName);

                // SKU details give the bundle its store price and currency and mark it
                // synchronized, which lets bindViewLoad leave the spinner.
                if (skuDetails != null) {
                    shopItemModel.setPriceValue(skuDetails.getPriceDouble());
                    shopItemModel.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                    shopItemModel.setPrice(skuDetails.getPrice());
                    shopItemModel.setSynchronized(true);
                }

                if (purchase != null) {
                    // A purchase counts as bought only if verifyDeveloperPayload accepts it; a
                    // rejected one sets bought to false.
                    boolean isValid = buyHelper.verifyDeveloperPayload(purchase);
                    shopItemModel.setByed(isValid);
                }

                if (shopItemModel.getPacks() != null && shopItemModel.getPacks().size() > 0) {
                    // Each pack gets the same treatment under its own system name, which feeds
                    // isAllPacksSynchronized and isAllPacksByed.
                    for (FilterPacks.Pack pack : shopItemModel.getPacks()) {
                        String systemName = pack.getSystemName();
                        skuDetails = inventory.getSkuDetails(systemName);
                        purchase = inventory.getPurchase(systemName);

                        if (skuDetails != null) {
                            pack.setPrice(skuDetails.getPrice());
                            pack.setSynchronized(true);
                        }

                        if (purchase != null) {
                            boolean isValid = buyHelper.verifyDeveloperPayload(purchase);
                            pack.setByed(isValid);
                        }
                    }
                }
            }
            // If neither flag is set the spinner stays, and only a later inventory result or the
            // failure retry can change it.
            if (shopItemModel.isSynchronized() || shopItemModel.isByed()) {
                bindViewLoad(shopItemModel);
            }

            super.onInventoryGet(inventory);
        }

        /**
         * After the base handling, a non-null purchase starts a real-buy install with the order id
         * as receipt and records two analytics events.
         */
        @Override
        public void onPurchaseApplay(Purchase purchase) {
            super.onPurchaseApplay(purchase);
            if (purchase != null) {
                loadPack(false, true, purchase.getOrderId());

                Utils.googleActionSend("filterspack", "buy", "from_shop", PhotoShopDetailsBundleActivity.this);
                if (shopItemModel != null) {
                    // The item event uses the price and currency taken from the inventory and
                    // reports a quantity of 1.
                    Utils.googleItemSend(PhotoShopDetailsBundleActivity.this, purchase.getOrderId(), purchase.getSku(), purchase.getSku(), "filter", shopItemModel.getPriceValue(), 1L, shopItemModel.getPriceCurrencyCode());
                }
            }
        }

        /**
         * Posted by onFailedToQueryInventory to redraw the action area from the model's current
         * flags.
         */
        class ReloadViewLoadRunnable implements Runnable {
            @Override
            public void run() {
                bindViewLoad(shopItemModel);
            }
        }
    }

    // The header web view is display-only, so every touch on it is swallowed
    class ConsumeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the event before the web view handles it, so the page
            // neither scrolls nor follows links.
            return true;
        }
    }
}
