/*
 * Shows one shop filter pack in detail: a pager of before/after sample images, its title, filter
 * count and description, and a button row whose state depends on whether the pack is owned,
 * installed, damaged, tryable or still waiting for a price. The model arrives as Gson JSON in the
 * launching intent. checkPurchased marks it as owned when a local purchase record exists, and
 * bindView then renders it. Billing inventory callbacks, a pro-upgrade broadcast and finished
 * installs all re-run bindViewLoad, so the buttons follow the model as it changes. Installs run in
 * loadPack on a background AsyncTask behind a progress dialog, and closing waits on an
 * interstitial ad before finishing.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import app.filters.ash;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import shared.PriceConstants;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoConfigManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoPurchaseManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoSubscriptionManagerHelper;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.FilterPacks;
import pic.photoeditor.collagemaker.Utils.photo_storage.FilterStorage;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Pack;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.IabResult;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Inventory;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Purchase;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.SkuDetails;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoBuyHelper;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoShopItemModel;
import pic.viewpagerindicator.IconPageIndicator;

/**
 * The activity is its own click and page-change listener. After bindView, packModel and
 * shopItemModel point to the same model object, and the later callbacks read, change and rebind
 * shopItemModel.
 */
public class PhotoShopDetailsActivity extends PhotoBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Intent extra that holds the model as Gson JSON. onInventoryGet writes it back after updating
     * prices and ownership.
     */
    private static final String KEY_PACK = "pack";
    private View closeView, viewView;
    private ViewPager pagerView;
    private PhotoImagesAdapter adapter;
    private IconPageIndicator iconPageIndicatorView;
    private TextView titleView, countView;
    private PhotoShopItemModel packModel;
    /**
     * State views of the button row. bindViewLoad and loadPack first hide them and then show only
     * the ones that fit the current state.
     */
    private View loadView, repairView, loadedView, byView, byLayout, waiterView, buyWaiterView, tryPackView;
    private TextView byPriceView;
    private PhotoBuyHelper buyHelper;
    private TextView detailsView;
    private View detailsLayout;
    private PhotoShopItemModel shopItemModel;
    Context context;
    private TextView byTextView;
    private View instalView;

    /**
     * Press-and-hold comparison. While a finger is down on viewView, the current page's before
     * image is shown and the button turns blue. On release, cancel or outside, the image is hidden
     * again and the button turns gray. Returning true consumes the gesture so the later events
     * still arrive here. If the current page's view is not available from the adapter, the event
     * is not consumed.
     */
    private class ViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                PhotoViewItem photoViewItem = (PhotoViewItem) adapter.getViewByIndex(pagerView.getCurrentItem());
                if (v == null || photoViewItem == null) {
                    return false;
                }
                photoViewItem.imageBefore.setVisibility(View.VISIBLE);
                v.setBackgroundResource(R.color.shop_button_bg_blue);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_UP) {
                PhotoViewItem photoViewItem = (PhotoViewItem) adapter.getViewByIndex(pagerView.getCurrentItem());
                if (v == null || photoViewItem == null) return false;
                photoViewItem.imageBefore.setVisibility(View.GONE);
                v.setBackgroundResource(R.color.shop_button_bg_gray);
            }
            return true;
        }
    }

    private View.OnTouchListener viewTouchListener = new ViewTouchListener();
    private BroadcastReceiver upgradeProPurchasedReceiver = new UpgradeProPurchasedReceiver();
    /**
     * close() sets this to "close", and the ad callbacks finish the activity only while it equals
     * "close". Any other value leaves the activity open after the ad.
     */
    private String value_google = "pop";

    /**
     * Serializes the model with Gson into the intent and picks the screen by model type. isBundle
     * is checked second, so a bundle opens the bundle screen even if isSimple is also true. A null
     * model does nothing.
     */
    public static final void show(Context context, PhotoShopItemModel model) {
        if (model != null) {
            Class<?> activityClass = null;
            if (model.isSimple()) {
                activityClass = PhotoShopDetailsActivity.class;
            }
            if (model.isBundle()) {
                activityClass = PhotoShopDetailsBundleActivity.class;
            }
            Intent intent = new Intent(context, activityClass);
            intent.putExtra(KEY_PACK, new Gson().toJson(model));
            context.startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the layout is inflated and clears the shared PhotoSvgHash map. The same
        // sequence runs again in onPause and onResume.
        ash.a().a_5();
        PhotoSvgHash.getInstance().getMap().clear();
        System.gc();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_shop_details);
        context = this;
        closeView = findViewById(R.id.close);
        viewView = findViewById(R.id.view);
        pagerView = (ViewPager) findViewById(R.id.pager);
        iconPageIndicatorView = (IconPageIndicator) findViewById(R.id.indicator);
        titleView = (TextView) findViewById(R.id.name);
        countView = (TextView) findViewById(R.id.count);
        waiterView = findViewById(R.id.waiter);
        byView = findViewById(R.id.by);
        buyWaiterView = findViewById(R.id.buyWaiter);
        byPriceView = (TextView) findViewById(R.id.byPrice);
        loadView = findViewById(R.id.load);
        loadedView = findViewById(R.id.loaded);
        repairView = findViewById(R.id.repair);
        byLayout = findViewById(R.id.by_layout);
        tryPackView = findViewById(R.id.try_pack);
        detailsView = (TextView) findViewById(R.id.details);
        detailsLayout = findViewById(R.id.detailsLayout);
        closeView.setOnClickListener(this);
        loadView.setOnClickListener(this);
        repairView.setOnClickListener(this);
        byView.setOnClickListener(this);
        waiterView.setOnClickListener(this);
        tryPackView.setOnClickListener(this);
        viewView.setOnTouchListener(viewTouchListener);
        // The buy helper is created and started before the model is parsed, so it exists even when
        // onCreate returns early, and onDestroy can call it without a null check.
        buyHelper = new BuyHelperImpl(this);
        buyHelper.onCreate();
        // A bad or missing extra is only logged and leaves packModel null, which the next check
        // handles.
        try {
            packModel = new Gson().fromJson(getIntent().getStringExtra(KEY_PACK), PhotoShopItemModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no model there is nothing to show. The activity finishes before binding and before
        // the receiver is registered.
        if (packModel == null) {
            finish();
            return;
        }
        // Must run before bindView so bindViewLoad already sees the owned, free, zero-price flags.
        checkPurchased(packModel);
        bindView(packModel);
        if (packModel != null) {
            String systemName = packModel.getSystemName();
            // Marks the pack as viewed by its system name. This is skipped when the name is empty.
            if (!TextUtils.isEmpty(systemName)) {
                new PhotoConfigManager(this).setViewed(systemName);
            }
        }
        // Both the pro-purchase action and the pro-button event action go to the same receiver,
        // which re-checks purchases and rebinds the buttons.
        IntentFilter filter = new IntentFilter(pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_upgrade.PhotoUpgradeBannerActivity.UPGRADE_PRO_PURCHASED);
        filter.addAction("pic.photoeditor.collagemaker.EVENT_UPDATE_PRO_BUTTON");
        registerReceiver(upgradeProPurchasedReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // If onCreate finished early, the receiver was never registered, and unregisterReceiver
        // then throws IllegalArgumentException. The try block absorbs that case.
        try {
            unregisterReceiver(upgradeProPurchasedReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (adapter != null) {
            adapter.onDestroy();
        }
        buyHelper.onDestroy();
        super.onDestroy();
    }

    /**
     * Stores the model in shopItemModel before anything else, because the billing, receiver and
     * install callbacks read that field. It then binds the description, count, title, buttons and
     * pager in that order.
     */
    private void bindView(PhotoShopItemModel model) {
        shopItemModel = model;
        bindViewDescription(model);
        bindViewCount(model);
        bindViewTitle(model);
        bindViewLoad(model);
        bindViewPager(model);
    }

    /**
     * Utils.numberEnding chooses one of the three ending format strings from the count. The result
     * is then formatted with the count as its argument.
     */
    private void bindViewCount(PhotoShopItemModel model) {
        int count = model.getFiltersCountForSimple();
        if (model != null) {
            countView.setText(String.format(Utils.numberEnding(count, new String[]{getString(R.string.shop_item_count_ending0), getString(R.string.shop_item_count_ending1), getString(R.string.shop_item_count_ending2)}), count));
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    /**
     * TextUtils.isEmpty treats null like an empty string, so a missing description hides the whole
     * details block.
     */
    private void bindViewDescription(PhotoShopItemModel model) {
        String description = model.getDescription();
        if (TextUtils.isEmpty(description)) {
            detailsLayout.setVisibility(View.GONE);
        } else {
            detailsView.setText(description);
        }
    }

    /**
     * Chooses the button state. An active subscription goes to repair or loaded when the pack is
     * installed, and to load when it is not. A local pack without a subscription goes to the trial
     * or purchase flow when it is a try pack; otherwise it goes to repair or loaded. With no local
     * pack, a free model shows load. If the price is unknown, a spinner replaces the buy button;
     * if it is known, the model shows load when bought and buy when not. Example: no subscription,
     * no pack, not free, price synced, not bought gives the buy row, plus the try button if the
     * model is tryable.
     */
    private void bindViewLoad(PhotoShopItemModel model) {
        // The label shows PriceConstants.PRICE_PLACEHOLDER, not the model's price, inside the buy
        // string or the pro-only variant chosen by SettingsApp.getOnlyPro.
        if (TextUtils.isEmpty(model.getPrice())) {
            byPriceView.setVisibility(View.GONE);
        } else {
            String byStr = getString(R.string.shop_details_button_buy);
            SettingsApp settingsApp = new SettingsApp(this);
            if (settingsApp.getOnlyPro()) {
                byStr = getString(R.string.shop_details_button_buy_only_pro);
            }
            byPriceView.setText(String.format(byStr, PriceConstants.PRICE_PLACEHOLDER));
        }

        // Resets every state so that repeated rebinds from callbacks do not leave an earlier state
        // visible. byView is visible by default inside byLayout.
        byLayout.setVisibility(View.GONE);
        waiterView.setVisibility(View.GONE);
        loadedView.setVisibility(View.GONE);
        repairView.setVisibility(View.GONE);
        loadView.setVisibility(View.GONE);
        byView.setVisibility(View.VISIBLE);
        buyWaiterView.setVisibility(View.GONE);
        // isFilterExist returns the stored Pack or null. allExitsFilter starts as true, so a pack
        // that is not installed is never treated as broken.
        Pack pack = FilterStorage.isFilterExist(model.getIdForSimple(), this);
        boolean allExitsFilter = true;
        if (pack != null) {
            allExitsFilter = FilterStorage.isAllFilesExitsForFilter(pack, this);
        }
        // The subscription state is read fresh on each call, so a rebind after a pro purchase
        // switches straight to these branches.
        boolean onlyPro = new PhotoSubscriptionManagerHelper(new SettingsApp(this)).isSubscriptionPurchased();
        if (onlyPro && pack != null) {
            if (!allExitsFilter) {
                repairView.setVisibility(View.VISIBLE);
            } else {
                loadedView.setVisibility(View.VISIBLE);
            }
        } else if (onlyPro && pack == null) {
            loadView.setVisibility(View.VISIBLE);
        } else if (pack != null) {
            // A trial install is still treated as unpurchased. The try button stays hidden here
            // because the trial is already installed.
            if (pack.isTryPack()) {
                // No price yet, or not confirmed by billing. The buy row shows a spinner in place
                // of the buy button until onInventoryGet sets the price and calls this method
                // again.
                if (TextUtils.isEmpty(model.getPrice()) || !model.isSynchronized()) {
                    waiterView.setVisibility(View.GONE);
                    byLayout.setVisibility(View.VISIBLE);
                    byView.setVisibility(View.GONE);
                    buyWaiterView.setVisibility(View.VISIBLE);
                    tryPackView.setVisibility(View.GONE);
                    if (buyHelper != null && model != null) {
                        List<String> purchaseIds = new ArrayList<String>();
                        purchaseIds.add(model.getSystemName());
                    }
                } else {
                    // A bought trial pack offers load, which replaces the trial with the full
                    // pack.
                    if (model.isByed()) {
                        loadView.setVisibility(View.VISIBLE);
                    } else {
                        byLayout.setVisibility(View.VISIBLE);
                        tryPackView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (!allExitsFilter) {
                    repairView.setVisibility(View.VISIBLE);
                } else {
                    loadedView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Not installed: free models, including ones that checkPurchased turned into owned
            // ones, show the load button directly.
            if (model.getIsFree()) {
                loadView.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(model.getPrice()) || !model.isSynchronized()) {
                waiterView.setVisibility(View.GONE);
                byLayout.setVisibility(View.VISIBLE);
                byView.setVisibility(View.GONE);
                buyWaiterView.setVisibility(View.VISIBLE);
                // Unlike the installed-trial case, the try button stays available here if the
                // model allows trials.
                tryPackView.setVisibility(model.isTryable() ? View.VISIBLE : View.GONE);
                if (buyHelper != null && model != null) {
                    List<String> purchaseIds = new ArrayList<String>();
                    purchaseIds.add(model.getSystemName());
                    purchaseIds.add(model.getSystemNameForSinglePack());
                }
            } else {
                if (model.isByed()) {
                    loadView.setVisibility(View.VISIBLE);
                } else {
                    byLayout.setVisibility(View.VISIBLE);
                    tryPackView.setVisibility(model.isTryable() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * The first call creates the adapter and wires the indicator, which is hidden for zero or one
     * image. Later calls only swap the image list and keep the existing wiring.
     */
    private void bindViewPager(PhotoShopItemModel model) {
        if (adapter == null) {
            adapter = new PhotoImagesAdapter(model.getImages(), this);
            new StringBuilder().append(model.getImages().size());
            pagerView.setAdapter(adapter);
            iconPageIndicatorView.setViewPager(pagerView);
            // Page changes reach onPageSelected through the indicator, which is attached to the
            // pager.
            iconPageIndicatorView.setOnPageChangeListener(this);
            if (adapter.getCount() <= 1) {
                iconPageIndicatorView.setVisibility(View.GONE);
            }
        } else {
            adapter.setImages(model.getImages());
        }
    }

    private void bindViewTitle(PhotoShopItemModel model) {
        String name = model.getName();
        if (TextUtils.isEmpty(name)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(name);
        }
    }

    /**
     * If either the bundle's system name or the single-pack name is recorded as purchased, the
     * model is changed in place into a bought, free, non-tryable item with a price of "0" USD.
     * This makes bindViewLoad take only the load or loaded paths.
     */
    private void checkPurchased(PhotoShopItemModel model) {
        PhotoPurchaseManager photoPurchaseManager = new PhotoPurchaseManager(this);
        if (photoPurchaseManager.isPurchased(model.getSystemName()) || photoPurchaseManager.isPurchased(model.getSystemNameForSinglePack())) {
            model.setByed(true);
            model.setSynchronized(true);
            model.setIsForShare(false);
            model.setIsFree(true);
            model.setIsTryable(false);
            model.setPrice("0");
            model.setPriceCurrencyCode("USD");
            model.setPriceValue(0);
        }
    }

    /**
     * Restores load for free models and the buy row otherwise, then removes the waiter. This is
     * the same restore step that onPostExecute runs first.
     */
    public void hideLoadWaiter() {
        if (shopItemModel.getIsFree()) {
            loadView.setVisibility(View.VISIBLE);
        } else {
            byLayout.setVisibility(View.VISIBLE);
        }
        waiterView.setVisibility(View.GONE);
    }

    /**
     * Load and repair start the same full install (trial false, purchased false, load true). The
     * try button starts a trial install with load false. byView goes to startBuy.
     */
    @Override
    public void onClick(View view) {
        if (view == closeView) {
            close();
        }
        if (view == loadView) {
            loadPack(false, false, true, null);
        }
        if (view == repairView) {
            loadPack(false, false, true, null);
        }
        if (view == byView) {
            startBuy();
        }
        if (view == tryPackView) {
            loadPack(true, false, false, null);
        }
    }

    /**
     * Does not finish directly. It shows a wait dialog and an interstitial, and the ad callbacks
     * finish the activity. If setDialog throws, the exception is swallowed and the activity stays
     * open.
     */
    private void close() {
        value_google = "close";
        try {
            setDialog();
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage());
        }
    }

    /**
     * The non-cancelable wait dialog stays up until the ad loads or fails. A loaded ad replaces
     * the dialog and finishes the activity when it is closed; a failed load finishes it at once.
     * In both cases the finish happens only while value_google is "close".
     */
    private void setDialog() {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(view);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
        dialog.show();
        // The transparent window background is set after show(), when the dialog's window is
        // available.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(Utils.interstitial_google);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                dialog.dismiss();
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                dialog.dismiss();
                if (value_google.equals("close")) {
                    finish();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                dialog.dismiss();
                if (value_google.equals("close")) {
                    finish();
                }
            }
        });
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onPageSelected(int position) {
        // Any selection state kept by the adapter is reset whenever another page is selected.
        adapter.deselectAll();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Lowercases getMessage, getLocalizedMessage and toString in turn and checks each for the
     * substring, returning at the first match. The needle is not lowercased, so it must already be
     * lowercase. Example: "No space left on device" becomes "no space left on device", which
     * matches "space".
     */
    private boolean contasinsText(Throwable e, String changedUpper) {
        String message = e.getMessage();
        if (!TextUtils.isEmpty(message)) {
            String messLower = message.toLowerCase();
            if (messLower.contains(changedUpper)) {
                return true;
            }
        }
        message = e.getLocalizedMessage();
        if (!TextUtils.isEmpty(message)) {
            String messLower = message.toLowerCase();
            if (messLower.contains(changedUpper)) {
                return true;
            }
        }
        message = e.toString();
        if (!TextUtils.isEmpty(message)) {
            String messLower = message.toLowerCase();
            if (messLower.contains(changedUpper)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the button row, shows the waiter and the install dialog, then runs
     * FilterStorage.saveBundle on a pool thread. The four flags and the order id are passed
     * through unchanged. The task returns an exception instead of throwing it, so onPostExecute on
     * the main thread decides which dialog to show.
     */
    private void loadPack(final boolean isTryPack, final boolean isPurchased, final boolean isLoad, final String orderId) {
        loadView.setVisibility(View.GONE);
        repairView.setVisibility(View.GONE);
        loadedView.setVisibility(View.GONE);
        byLayout.setVisibility(View.GONE);
        waiterView.setVisibility(View.VISIBLE);
        final FilterStorage filterStorage = new FilterStorage();
        final PhotoInstallDialog installDialog = new PhotoInstallDialog(this);
        installDialog.setFlterStorage(filterStorage);
        installDialog.setActivity(this);
        installDialog.show();
        AsyncTask<Void, Void, Throwable> installPacks = new AsyncTask<Void, Void, Throwable>() {
            @Override
            protected Throwable doInBackground(Void... voids) {
                try {
                    // The install dialog becomes the storage listener so it receives progress from
                    // saveBundle.
                    filterStorage.setListener(installDialog);
                    filterStorage.saveBundle(shopItemModel, PhotoShopDetailsActivity.this, isTryPack, isPurchased, isLoad, orderId, true);
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Throwable e) {
                // The button row is restored first, so the screen is never left with only a
                // waiter, even after a forced cancel.
                if (shopItemModel.getIsFree()) {
                    loadView.setVisibility(View.VISIBLE);
                } else {
                    byLayout.setVisibility(View.VISIBLE);
                }
                waiterView.setVisibility(View.GONE);
                installDialog.hide();
                // A cancel forced by the user skips both the error dialogs and the success state.
                if (installDialog.isCanceledForce()) {
                    return;
                }
                if (e != null) {
                    e.printStackTrace();
                    // Errors whose text mentions "space" get the no-space dialog, which has only a
                    // cancel button. All other errors get the retry dialog.
                    if (contasinsText(e, "space")) {
                        showSpaceErrorDialog();
                    } else {
                        showErrorDialog();
                    }
                } else {
                    // On success only the loaded view stays visible, and the PACK_BY broadcast
                    // announces the install.
                    byLayout.setVisibility(View.GONE);
                    waiterView.setVisibility(View.GONE);
                    loadedView.setVisibility(View.GONE);
                    loadView.setVisibility(View.GONE);
                    repairView.setVisibility(View.GONE);
                    loadedView.setVisibility(View.VISIBLE);
                    sendBroadcast(new Intent("pic.photoeditor.collagemaker.PACK_BY"));
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets the install run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        installPacks.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class NoSpaceCancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.cancel();
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.cancel();
        }
    }

    /**
     * Retry calls onClick as if loadView had been tapped, which always starts a full load (isLoad
     * true), even when the failed run was a trial or a post-purchase install.
     */
    class RetryClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            PhotoShopDetailsActivity.this.onClick(loadView);
            dialogInterface.cancel();
        }
    }

    /**
     * Showing a dialog after the activity has finished can throw, so the error is only logged.
     */
    private void showErrorDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.shop_details_request_error_message);
            alertDialogBuilder.setPositiveButton(R.string.shop_details_request_error_retry, new RetryClickListener());
            alertDialogBuilder.setNeutralButton(R.string.shop_details_request_error_cancel, new CancelClickListener());
            alertDialogBuilder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showSpaceErrorDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.shop_details_request_no_space_error_message);
            alertDialogBuilder.setNeutralButton(R.string.shop_details_request_no_space_error_cancel, new NoSpaceCancelClickListener());
            alertDialogBuilder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-checks local purchases and rebinds only the button row. bindViewLoad reads the
     * subscription state itself.
     */
    private class UpgradeProPurchasedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (shopItemModel != null) {
                checkPurchased(shopItemModel);
                bindViewLoad(shopItemModel);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            int currentItem = pagerView.getCurrentItem();
            // The adapter drops its images, with the current page index passed in, to free memory
            // while the screen is hidden.
            adapter.onClearImages(currentItem);
        }
        ash.a().a_5();
        PhotoSvgHash.getInstance().getMap().clear();
        System.gc();
    }

    @Override
    public void onResume() {
        ash.a().a_5();
        PhotoSvgHash.getInstance().getMap().clear();
        System.gc();
        // Refreshes the pages on either side of the current one. At the ends of the pager,
        // updateView receives -1 or an index one past the last page.
        if (pagerView != null && adapter != null) {
            int current = pagerView.getCurrentItem();
            adapter.updateView(current - 1);
            adapter.updateView(current + 1);
        }
        super.onResume();
    }

    /**
     * Connects billing callbacks to shopItemModel and to the installer.
     */
    class BuyHelperImpl extends PhotoBuyHelper {
        public BuyHelperImpl(Activity activity) {
            super(activity);
        }

        @Override
        public void buyPackage(String identifier) {
            super.buyPackage(identifier);
        }

        /**
         * Price fields come from the SKU details of the single-pack id and mark the model as
         * synchronized. Ownership follows verifyDeveloperPayload on any purchase found. With a
         * null inventory, nothing changes, but the buttons are still rebound when the model was
         * already synced or bought.
         */
        @Override
        public void onInventoryGet(Inventory inventory) {
            if (inventory != null) {
                String identifier = shopItemModel.getSystemNameForSinglePack();
                SkuDetails skuDetails = inventory.getSkuDetails(identifier);
                Purchase purchase = inventory.getPurchase(identifier);
                if (skuDetails != null) {
                    shopItemModel.setPriceValue(skuDetails.getPriceDouble());
                    shopItemModel.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                    shopItemModel.setPrice(skuDetails.getPrice());
                    shopItemModel.setSynchronized(true);
                }
                if (purchase != null) {
                    shopItemModel.setByed(buyHelper.verifyDeveloperPayload(purchase));
                }
                try {
                    // Keeps the activity's intent holding the updated model.
                    getIntent().putExtra(KEY_PACK, new Gson().toJson(shopItemModel));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (shopItemModel.isSynchronized() || shopItemModel.isByed()) {
                bindViewLoad(shopItemModel);
            }
            super.onInventoryGet(inventory);
        }

        @Override
        public void onFailedToQueryInventory(IabResult result) {
            // Retry binding the buttons after a delay
            new Handler(Looper.getMainLooper()).postDelayed(new BindLoadRunnable(), 10000);
        }

        class BindLoadRunnable implements Runnable {
            @Override
            public void run() {
                bindViewLoad(shopItemModel);
            }
        }

        /**
         * After the base handling, a non-null purchase starts an install with isPurchased true and
         * its order id. It then sends an action event and an item event that uses the model's
         * price value and currency with quantity 1.
         */
        @Override
        public void onPurchaseApplay(Purchase purchase) {
            super.onPurchaseApplay(purchase);
            if (purchase != null) {
                loadPack(false, true, false, purchase.getOrderId());
                Utils.googleActionSend("filterspack", "buy", "from_shop",PhotoShopDetailsActivity.this);
                if (shopItemModel != null) {
                    Utils.googleItemSend(PhotoShopDetailsActivity.this, purchase.getOrderId(), purchase.getSku(), purchase.getSku(), "filter", shopItemModel.getPriceValue(), 1L, shopItemModel.getPriceCurrencyCode());
                }
            }
        }
    }

    private void startBuy() {
    }

    /**
     * The counter is 1-based and is checked after it is incremented, so pages 0 and 1 both start
     * at the first image pair. Example: page 2 skips only the first pair. Each remaining pair's
     * after and before images are passed along with the pager's current width and height.
     */
    private void preloadImagesFromPage(PhotoShopItemModel pack, int page) {
        if (pack != null) {
            int i = 0;
            for (FilterPacks.ImagePair imagePair : pack.getImages()) {
                i++;
                if (i >= page) {
                    ash.a().a(imagePair.getAfter(), new ImageSize(pagerView.getWidth(), pagerView.getHeight()));
                    ash.a().a(imagePair.getBefore(), new ImageSize(pagerView.getWidth(), pagerView.getHeight()));
                }
            }
        }
    }
}
