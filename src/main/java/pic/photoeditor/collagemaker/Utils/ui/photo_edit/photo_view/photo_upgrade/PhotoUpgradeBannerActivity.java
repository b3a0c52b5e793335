/*
 * Shows a full-screen upgrade offer with a sale price, a savings percentage and, during a sale
 * window, a countdown, then runs the purchase and the install that follows it. The static show and
 * showFromPush methods decide whether to open this screen or PhotoNewUpgradeBannerActivity and
 * pass the start type as an intent extra. onCreate binds the views and calls setViews, which reads
 * the stored UpgradeBannerModel, advances or resets the sale state, and fills prices and buttons.
 * BuyHelperImpl and UpgradeManagerListener receive the purchase and install callbacks, write the
 * updated model back through SettingsApp, and finish the activity.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;

import app.filters.asg;
import app.filters.ash;
import app.filters.aso;
import app.filters.atn;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoUpgradeBannerManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_scheduler.PhotoScheduleManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.UpgradeBannerModel;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.IabResult;
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Purchase;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoBuyHelper;
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoProImagesCacher;

public class PhotoUpgradeBannerActivity extends PhotoBaseActivity implements View.OnClickListener {

    /**
     * Broadcast action sent after a successful purchase so that other screens can react to the
     * upgrade.
     */
    public static final String UPGRADE_PRO_PURCHASED =
            "com.example.editor.ui.edit.view.upgrade.PhotoUpgradeBannerActivity.UPGRADE_PRO_PURCHASED";

    /**
     * Intent extra key written by show and showFromPush and read back by updateStartType; the
     * value is the name of a StartType constant.
     */
    private static final String KEY_START_TYPE = "start_type";

    private asg displayOptions;
    private UpgradeBannerModel model;
    private SettingsApp settingsApp;
    private String previousScreen;

    private TextView title;

    private View timerLayout;
    private TextView timer;
    private Handler timerHandler;

    private ImageView imageView;
    private TextView percentTop;
    private TextView buyButton;
    private TextView priceSubItems;
    private TextView percentBottom;
    private TextView installButton;
    private View installedButton;
    private View waiterView;
    private View baseLayout;
    private View topLayout;

    private TextView expiresIn;

    private BuyHelperImpl buyHelper;

    /**
     * Set in setViews and read afterwards to choose the sale or regular product id, the price
     * shown, the percentage and the flag passed to the install manager.
     */
    private boolean isSaleTimerExist = false;

    /**
     * Stays share when the intent carries no start type extra.
     */
    private StartType startType = StartType.share;

    public enum StartType {
        button,
        share,
        push,
        new_
    }

    /**
     * The display options are built once per instance and reused for every banner image load,
     * including the retry in ImageLoadRetryListener.
     */
    public PhotoUpgradeBannerActivity() {
        asg.a builder = new asg.a();
        builder.c_5 = true;
        builder.b_4 = true;
        builder.a_4 = new ColorDrawable(0);
        builder.c = R.drawable.upgrade_banner_noads;
        builder.a_8 = "initialLoadCollage";
        displayOptions = builder.a();
    }

    public static final void show(StartType startType, Context context) {

        // Returns silently when the whole app or its products are free, since there is nothing to
        // sell.
        if (context == null) return;

        SettingsApp settingsApp = new SettingsApp(context);
        if (settingsApp.isAllFree() || settingsApp.isProductsFree()) return;

        UpgradeBannerModel model = settingsApp.getUpgradeBannerModel();
        // A missing model or a non-positive price means the store offer cannot be shown, so an
        // error dialog is shown instead of the screen.
        if (model == null || model.getPriceSubItems() <= 0 || model.getPriceUpgrade() <= 0) {

            // Showing a dialog can throw, for example from a context that cannot host a window, so
            // any failure is only logged and the method still returns.
            try {
                if (!settingsApp.isAllFree()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.shop_buy_error_dialog_market_not_exist));
                    builder.setNeutralButton("OK", null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return;
        }

        Intent intent;
        // The stored flag picks between the new and the old banner screen; both receive the same
        // extra.
        if(settingsApp.getNewProBannerVisible()){
            intent = new Intent(context, PhotoNewUpgradeBannerActivity.class);
        } else {
            intent = new Intent(context, PhotoUpgradeBannerActivity.class);
        }
        if (startType != null) {
            intent.putExtra(KEY_START_TYPE, startType.toString());
        }

        context.startActivity(intent);
    }

    /**
     * Unlike show, this opens the screen without checking the model or prices, so setViews
     * finishes at once if the model is null.
     */
    public static void showFromPush(Context context) {
        SettingsApp settingsApp = new SettingsApp(context);
        if (settingsApp.isAllFree() || settingsApp.isProductsFree()) return;

        Intent intent;
        if(settingsApp.getNewProBannerVisible()){
            intent = new Intent(context, PhotoNewUpgradeBannerActivity.class);
        } else {
            intent = new Intent(context, PhotoUpgradeBannerActivity.class);
        }
        StartType startType = StartType.push;
        if (startType != null) {
            intent.putExtra(KEY_START_TYPE, startType.toString());
        }
        // NEW_TASK is needed because a push arrives through a context that is not an activity;
        // CLEAR_TOP keeps the banner from stacking on an existing copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 disables the closing animation, matching the call at the start of onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {

        // showWaiter hides every button until a BuyHelperImpl callback brings back the buy or
        // install button; during a sale the sale product id is bought instead of the regular one.
        if (this.buyButton == view) {
            showWaiter();

            buyHelper.buyPackage(isSaleTimerExist ? model.getProduct_sale_id() : model.getProduct_id());
        }
        // Installs without a new purchase, so no order id is passed.
        if (this.installButton == view) {
            startInstall(false, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate so the opening transition is suppressed.
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_upgrade_banner);

        title = (TextView) findViewById(R.id.title);

        timerLayout = findViewById(R.id.timer_layout);
        timer = (TextView) findViewById(R.id.timer);

        imageView = (ImageView) findViewById(R.id.imageView);
        percentTop = (TextView) findViewById(R.id.percent_top);
        buyButton = (TextView) findViewById(R.id.buy_button);
        priceSubItems = (TextView) findViewById(R.id.price_sub_items);
        percentBottom = (TextView) findViewById(R.id.percent_bottom);
        installButton = (TextView) findViewById(R.id.install_button);
        waiterView = findViewById(R.id.waiter);
        baseLayout = findViewById(R.id.baseLayout);
        installedButton = findViewById(R.id.installedButton);
        topLayout = findViewById(R.id.topLayout);

        expiresIn = (TextView) findViewById(R.id.expires_in);

        // The handler posts on the main thread, so the timer runnable can update the timer view
        // directly.
        timerHandler = new Handler();

        settingsApp = new SettingsApp(this);
        // The buy helper must exist before setViews, because buttons set up there call into it
        // when clicked.
        buyHelper = new BuyHelperImpl(this);
        buyHelper.onCreate();
        setViews();

        updateStartType();
    }

    @Override
    public void onDestroy() {
        // The timer runnable reposts itself every 100 ms; removing it here is what stops that loop
        // once the screen is gone.
        timerHandler.removeCallbacks(timerRunnable);
        buyHelper.onDestroy();
        super.onDestroy();
    }


    /**
     * With no currency code the bare number is returned, for example 4.99 gives "4.99"; otherwise
     * the default locale's currency format is used, so "USD" in a US locale turns 4.99 into
     * "$4.99".
     */
    private String formatePrice(double price, String currencyType) {

        if (TextUtils.isEmpty(currencyType)) return String.valueOf(price);

        Currency currency = Currency.getInstance(currencyType);
        if (currency == null) return currencyType + price;

        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(currency);

        return format.format(price);
    }

    /**
     * Title text from a styled resource arrives as a SpannedString; each bold span gets a white
     * color span over the same range, and plain text is set back unchanged.
     */
    private void formateTitle() {

        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);

        CharSequence htmlText = title.getText();

        if (htmlText instanceof SpannedString) {
            SpannedString text = (SpannedString) htmlText;

            SpannableString string = new SpannableString(htmlText);

            int length = htmlText.length();

            StyleSpan[] span = text.getSpans(0, length, StyleSpan.class);

            for (StyleSpan spanSingle : span) {
                if (spanSingle.getStyle() == Typeface.BOLD) {
                    string.setSpan(new ForegroundColorSpan(Color.WHITE),
                            text.getSpanStart(spanSingle), text.getSpanEnd(spanSingle), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            title.setText(string);
        } else {
            title.setText(htmlText);
        }
    }

    /**
     * The reference price is the sub-items total, or twice the upgrade price in only-pro mode; the
     * result is the saving rounded to a multiple of 5, e.g. reference 10 and price 3.99 give 60.1
     * / 5 = 12.02, rounded to 12, times 5, so "60%". If either price is not positive the result is
     * just "%".
     */
    private String getSalePercent() {

        double priceSale = isSaleTimerExist ? model.getPriceUpgradeSale() : model.getPriceUpgrade();
        double priceDefault = model.getPriceSubItems();

        if (settingsApp.getOnlyPro()) {
            priceDefault = model.getPriceUpgrade() * 2;
        }

        String percent = "";

        if (priceDefault > 0 && priceSale > 0) {
            // rounded to a multiple of 5
            percent = "" + (int) Math.round(((priceDefault - priceSale) * 100D / priceDefault) / 5D) * 5;
        }

        return percent + "%";
    }

    private String getSaleTimer() {

        // The sale duration is stored in seconds and converted to milliseconds to match the start
        // time.
        long endTime = model.getSaleStartTime() + (model.getSaleDurationValue() * 1000);

        long deltaTime = endTime - System.currentTimeMillis();

        if (deltaTime <= 0) return "00:00:00";

        // Example: 3,725,400 ms left becomes 3725 s, giving 5 seconds, 62 minutes, then 2 minutes
        // and 1 hour, so "01:02:05"; hours are not wrapped at 24, so 100 hours shows as "100".
        deltaTime /= 1000;

        long seconds = deltaTime % 60;
        deltaTime /= 60;

        long minutes = deltaTime % 60;
        deltaTime /= 60;

        long hours = deltaTime;

        String hoursT = hours < 10 ? "0" + String.valueOf(hours) : String.valueOf(hours);
        String minutesT = minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
        String secondsT = seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);

        return String.format("%s:%s:%s", hoursT, minutesT, secondsT);
    }

    /**
     * A sale that never started cannot end; otherwise it has ended once enough banner shows have
     * happened and more than the sale duration has passed since its start.
     */
    private boolean isSaleEnd() {
        if (model.getSaleStartTime() <= 0) return false;

        boolean shows = settingsApp.getUpgradeBannerShows() >= model.getShowsBeforeSaleValue();
        boolean time = (System.currentTimeMillis() - model.getSaleStartTime()) > (model.getSaleDurationValue() * 1000);

        return shows && time;
    }

    /**
     * The countdown appears once the show count reaches the threshold, either while the sale
     * window is still open or before the sale has started, in which case setViews starts it.
     */
    private boolean isSaleTimerShow() {
        boolean shows = settingsApp.getUpgradeBannerShows() >= model.getShowsBeforeSaleValue();
        boolean time = (System.currentTimeMillis() - model.getSaleStartTime()) < (model.getSaleDurationValue() * 1000) || model.getSaleStartTime() <= 0;
        return shows && time;
    }

    private void setViews() {

        // The model is read fresh from settings on every call; a null model closes the screen
        // before any view is filled.
        model = settingsApp.getUpgradeBannerModel();

        if (model == null) {
            finish();
            return;
        }

        // An ended sale is cleared and the show count reset to 1, so a new sale can only start
        // after the threshold is reached again.
        if (isSaleEnd()) {
            model.setSaleStartTime(0);
            settingsApp.setUpgradeBannerModel(model);

            //сброс показов
            settingsApp.setUpgradeBannerShows(1);
        }

        isSaleTimerExist = isSaleTimerShow();

        // A user who has already bought the upgrade never sees the sale countdown.
        if (model.isBuyed()) {
            isSaleTimerExist = false;
        }

        // The first qualifying display stamps the start time and saves it, so the countdown
        // continues across later openings instead of restarting.
        if (isSaleTimerExist && model.getSaleStartTime() <= 0) {
            //стартуем таймер выбивания скидки

            model.setSaleStartTime(System.currentTimeMillis());
            settingsApp.setUpgradeBannerModel(model);
        }

        // The button calls run in order and each later one overrides the earlier, so "installed"
        // beats "install", which beats "buy".
        showBuyButton();

        if (model.isBuyed()) {
            showInstallButton();
        }

        if (model.isByedAll()) {
            showInstallButton();
        }

        if (model.isInstalledAndFreeAll(this)) {
            showInstalledButton();
        }

        String salePercent = getSalePercent();
        percentTop.setText(salePercent);
        percentBottom.setText(salePercent);


        double priceSubItems = model.getPriceSubItems();

        // Uses the same reference price as getSalePercent so the crossed-out price and the
        // percentage agree.
        if (settingsApp.getOnlyPro()) {
            priceSubItems = model.getPriceUpgrade() * 2;
        }

        this.priceSubItems.setText(formatePrice(priceSubItems, model.getCurrency()));

        String price = formatePrice(isSaleTimerExist ? model.getPriceUpgradeSale() : model.getPriceUpgrade(), model.getCurrency());
        buyButton.setText(String.format(getString(R.string.upgrade_bunner_buy_button), price));

        buyButton.setOnClickListener(this);
        installButton.setOnClickListener(this);

        timerLayout.setVisibility(isSaleTimerExist ? View.VISIBLE : View.GONE);
        // Running the runnable once paints the current time immediately and starts its 100 ms
        // repost loop.
        if (isSaleTimerExist) {
            //показываем таймер распоражения скидки
            timerRunnable.run();
            timerLayout.startAnimation(AnimationUtils.loadAnimation(PhotoUpgradeBannerActivity.this, R.anim.upgrade_down));
        }

        baseLayout.startAnimation(AnimationUtils.loadAnimation(PhotoUpgradeBannerActivity.this, R.anim.upgrade_scale));


        PhotoProImagesCacher cacher = PhotoBaseApplication.getInstance().getProImagesCacher();

        // A cached image is loaded from the local file with a retry listener that falls back to
        // the URL; otherwise the URL is loaded directly.
        if (cacher.isFileExist(model.getUrl())) {
            ash.a().a(cacher.getImageCacheUri(model.getUrl()), imageView, displayOptions, new ImageLoadRetryListener());
        } else {
            ash.a().a(model.getUrl(), imageView, displayOptions);
        }

        formateTitle();

        expiresIn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
        CharSequence text = expiresIn.getText();
        expiresIn.setText(text);
    }

    private void showBuyButton() {
        installedButton.setVisibility(View.GONE);
        installButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.VISIBLE);
        waiterView.setVisibility(View.GONE);
    }

    private void showInstallButton() {
        installedButton.setVisibility(View.GONE);
        installButton.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.GONE);
        waiterView.setVisibility(View.GONE);
    }

    private void showInstalledButton() {
        installedButton.setVisibility(View.VISIBLE);
        installButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        waiterView.setVisibility(View.GONE);
    }

    private void showWaiter() {
        installedButton.setVisibility(View.GONE);
        installButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        waiterView.setVisibility(View.VISIBLE);
    }

    /**
     * The main layout is hidden while the manager installs; its listener finishes the activity on
     * success or when loading ends.
     */
    private void startInstall(boolean isBuy, String orderId) {

        baseLayout.setVisibility(View.GONE);

        PhotoUpgradeBannerManager manager = new PhotoUpgradeBannerManager(this);
        manager.install(isSaleTimerExist, isBuy, orderId);
        manager.setListener(new UpgradeManagerListener());
    }

    private void updateStartType() {
        if (getIntent() == null || getIntent().getExtras() == null) return;

        if (getIntent().getExtras().containsKey(KEY_START_TYPE)) {

            String type = getIntent().getExtras().getString(KEY_START_TYPE);

            if (!TextUtils.isEmpty(type)) {
                // valueOf needs the exact constant name, which is what show and showFromPush write
                // through toString.
                startType = StartType.valueOf(type);
            }

        }
    }


    // <editor-fold defaultstate="collapsed" desc="inner class">

    // falls back to loading the banner image from its URL when the cached copy fails
    class ImageLoadRetryListener extends atn {

        @Override
        public void onLoadingFailed(String imageUri, View view, aso failReason) {
            ash.a().a(model.getUrl(), imageView, displayOptions);
        }
    }

    /**
     * Connects the purchase flow to this screen; every failure callback restores the buy button so
     * the user can try again.
     */
    class BuyHelperImpl extends PhotoBuyHelper {

        public BuyHelperImpl(Activity activity) {
            super(activity);
        }

        @Override
        public void onFailedToCreateIabHelper(IabResult iabResult) {
            showBuyButton();
        }

        @Override
        public void onPurchaseApplay(Purchase info) {
            super.onPurchaseApplay(info);

            // The price reported with the order is the one the button displayed, sale or regular.
            double price = PhotoUpgradeBannerActivity.this.isSaleTimerExist
                    ? model.getPriceUpgradeSale()
                    : model.getPriceUpgrade();

            Utils.googleItemSend(PhotoUpgradeBannerActivity.this,
                    info.getOrderId(),
                    info.getSku(),
                    info.getSku(),
                    "filter", price, 1L,
                    model.getCurrency());

            // The bought SKU is recorded in the model and saved before the install starts, so a
            // later opening of the banner sees it as bought.
            model.addByed(info.getSku());

            SettingsApp app = new SettingsApp(PhotoUpgradeBannerActivity.this);
            app.setUpgradeBannerModel(model);

            PhotoUpgradeBannerManager.setBundlesBought(model, PhotoUpgradeBannerActivity.this);

            showInstallButton();
            // Starts the install with the order id; the install button shown just before is hidden
            // along with the main layout.
            startInstall(true, info.getOrderId());

            new PhotoScheduleManager(PhotoUpgradeBannerActivity.this).updateSchedules();

            // Sent last, after the model, bundles and schedules are updated, so receivers see the
            // new state.
            sendBroadcast(new Intent(UPGRADE_PRO_PURCHASED));
        }

        @Override
        public void onPurchaseFailed(Purchase purchase) {
            showBuyButton();
        }

        @Override
        public void onPurchaseVerifyFailed(Purchase purchase) {
            showBuyButton();
        }

    }

    /**
     * Both completion callbacks finish the activity; only success also hides the pro button and
     * tells other screens to refresh it.
     */
    class UpgradeManagerListener implements PhotoUpgradeBannerManager.Listener {

        @Override
        public void onLoadStart() {

        }

        @Override
        public void onLoadSucess() {

            // Saved with the flag cleared so the pro button stays hidden on later launches.
            model.setProButtonShow(false);

            settingsApp.setUpgradeBannerModel(model);

            sendBroadcast(new Intent("pic.photoeditor.collagemaker.EVENT_UPDATE_PRO_BUTTON"));

            finish();
        }

        @Override
        public void onLoadEnd() {
            finish();
        }
    }

    //region TIMER

    private Runnable timerRunnable = new SaleTimerRunnable();


    /**
     * Redraws the countdown from the model's start time on each tick, so the text stays right even
     * if a tick is late; once time runs out it keeps showing "00:00:00".
     */
    class SaleTimerRunnable implements Runnable {

        @Override
        public void run() {
            timer.setText(getSaleTimer());
            timerHandler.postDelayed(timerRunnable, 100);
        }
    }
    //  </editor-fold>

}
