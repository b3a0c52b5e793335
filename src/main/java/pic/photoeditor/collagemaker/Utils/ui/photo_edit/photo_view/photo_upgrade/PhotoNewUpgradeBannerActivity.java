/*
 * Shows a paid upgrade banner and runs its purchase flow. onCreate binds the views and creates the
 * billing helper, and setViews then reads the stored banner model from settings, decides whether a
 * timed sale applies, and fills in prices, the discount percent and an image carousel. A buy click
 * goes through BuyHelperImpl, whose callbacks either restore the buy button or, on success,
 * persist the bought SKU and start an install through PhotoUpgradeBannerManager. The sale
 * countdown is a runnable that reposts itself on timerHandler every 100 ms until onDestroy removes
 * it. isSaleTimerExist, set in setViews, picks the sale or the regular product id and price for
 * the purchase, the display and the analytics event.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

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
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoAutoscrollListener;
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoIconPageIndicator;
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoProBannerAdapter;

public class PhotoNewUpgradeBannerActivity extends PhotoBaseActivity implements View.OnClickListener {

    /**
     * Reuses the other upgrade activity's action string, so receivers see one broadcast whichever
     * banner made the purchase.
     */
    public static final String UPGRADE_PRO_PURCHASED = PhotoUpgradeBannerActivity.UPGRADE_PRO_PURCHASED;
    private static final String KEY_START_TYPE = "start_type";

    private BuyHelperImpl buyHelper;

    private Handler timerHandler;
    private TextView title;
    private View timerLayout;
    private TextView timer;
    private TextView percentTop;
    private TextView buyButton;
    private TextView priceSubItems;
    private TextView percentBottom;
    private TextView installButton;
    private View waiterView;
    private View baseLayout;
    private View installedButton;
    private SettingsApp settingsApp;
    private View topLayout;
    private UpgradeBannerModel model;
    private ViewPager pagerView;
    private PhotoIconPageIndicator pagerIndicator;
    private PhotoProBannerAdapter adapter;
    private TextView expiresIn;
    private String previousScreen;

    /**
     * Written only in setViews and read by the click handler, the price and percent text, the
     * install call and the purchase callback, so all of them agree on sale versus regular pricing.
     */
    private boolean isSaleTimerExist = false;

    /**
     * Stays share unless updateStartType finds a type name in the launching intent.
     */
    private StartType startType = StartType.share;

    /**
     * Kept as a field so onDestroy can remove the same instance that keeps reposting itself.
     */
    private Runnable timerRunnable = new SaleTimerRunnable();

    /**
     * Returns without starting anything when settings report everything free or products free; a
     * null type leaves the extra out, so the activity keeps its default start type.
     */
    public static void show(StartType type, Context context) {
        if (new SettingsApp(context).isAllFree() || new SettingsApp(context).isProductsFree()) {
            return;
        }
        final Intent starter = new Intent(context, PhotoNewUpgradeBannerActivity.class);
        if (type != null) {
            starter.putExtra(KEY_START_TYPE, type.toString());
        }
        context.startActivity(starter);
    }

    @SuppressLint("WrongConstant")
    public static void showFromPush(final Context context) {
        if (new SettingsApp(context).isAllFree() || new SettingsApp(context).isProductsFree()) {
            return;
        }
        final StartType type = StartType.push;
        final Intent starter = new Intent(context, PhotoNewUpgradeBannerActivity.class);
        starter.putExtra(KEY_START_TYPE, type.toString());
        // An activity started from a non-activity context, such as a push handler, needs
        // FLAG_ACTIVITY_NEW_TASK; SINGLE_TOP reuses the banner if it is already on top.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit animation, matching the call before super.onCreate that turns off the
        // entry animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // Shows the spinner while the purchase is pending; the helper's failure callbacks switch
        // back to the buy button and the success callback switches to install.
        if (buyButton == v) {
            showWaiter();
            buyHelper.buyPackage(isSaleTimerExist ? model.getProduct_sale_id() : model.getProduct_id());
        }
        if (installButton == v) {
            startInstall(false, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_upgrade_banner_new);

        this.title = (TextView) findViewById(R.id.title);
        this.timerLayout = findViewById(R.id.timer_layout);
        this.timer = (TextView) findViewById(R.id.timer);
        this.percentTop = (TextView) findViewById(R.id.percent_top);
        this.buyButton = (TextView) findViewById(R.id.buy_button);
        this.priceSubItems = (TextView) findViewById(R.id.price_sub_items);
        this.percentBottom = (TextView) findViewById(R.id.percent_bottom);
        this.installButton = (TextView) findViewById(R.id.install_button);
        this.waiterView = findViewById(R.id.waiter);
        this.baseLayout = findViewById(R.id.baseLayout);
        this.installedButton = findViewById(R.id.installedButton);
        this.topLayout = findViewById(R.id.topLayout);
        this.expiresIn = (TextView) findViewById(R.id.expires_in);
        this.timerHandler = new Handler();
        settingsApp = new SettingsApp(this);
        buyHelper = new BuyHelperImpl(this);

        // The helper must exist before setViews, because setViews wires the buy button that calls
        // it; updateStartType runs last, so the start type has no effect on anything setViews
        // decides.
        buyHelper.onCreate();
        setViews();
        updateStartType();
    }

    @Override
    public void onDestroy() {
        // Stops the 100 ms repost loop so the runnable no longer writes into this activity's views
        // after it is destroyed.
        timerHandler.removeCallbacks(timerRunnable);
        buyHelper.onDestroy();
        super.onDestroy();
    }

    /**
     * Closes the activity when the model has no images or the shared cacher reports that not all
     * of them are cached, so the carousel only ever shows locally available images.
     */
    private void displayPagger() {
        pagerView = (ViewPager) findViewById(R.id.pager);
        pagerIndicator = (PhotoIconPageIndicator) findViewById(R.id.pager_indicator);
        if (settingsApp == null) {
            settingsApp = new SettingsApp(this);
        }
        if (model == null) {
            model = settingsApp.getUpgradeBannerModel();
        }
        List<String> images = model.getImages();
        if (images == null || images.size() == 0) {
            finish();
            return;
        }
        boolean alImagesCached = PhotoBaseApplication.getInstance().getProImagesCacher().isAlImagesCached(images);
        if (!alImagesCached) {
            finish();
            return;
        }
        adapter = new PhotoProBannerAdapter(PhotoNewUpgradeBannerActivity.this);
        adapter.setImages(images);
        pagerView.setAdapter(adapter);
        pagerIndicator.setViewPager(pagerView);

        // start in the middle of the endless pager, aligned to the first image
        int size = images.size();
        // Subtracting the remainder makes the start page a multiple of size; for example, with 4
        // images the remainder is 3 and the page is 1073741820.
        int initialPage = 1073741823 - 1073741823 % size;
        pagerView.setCurrentItem(initialPage);
        pagerIndicator.setOnPageChangeListener(new PhotoAutoscrollListener(pagerView));
    }

    /**
     * An empty currency code gives the bare number, so 4.99 becomes "4.99"; otherwise the default
     * locale's currency format is used with the model's currency substituted, so 4.99 with "USD"
     * in a US locale gives "$4.99".
     */
    private String formatePrice(double price, String currencyCode) {
        if (TextUtils.isEmpty(currencyCode)) {
            return String.valueOf(price);
        }
        Currency currency = Currency.getInstance(currencyCode);
        if (currency == null) {
            return currencyCode + price;
        }
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        currencyFormat.setCurrency(currency);
        return currencyFormat.format(price);
    }

    /**
     * Takes the title text from the layout; when it is a SpannedString, it copies it and adds a
     * white color span over each bold range, and plain text is set back unchanged. The size is
     * fixed at 24 dip either way.
     */
    private void formateTitle() {
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);

        CharSequence text = title.getText();
        if (text instanceof SpannedString) {
            SpannedString allString = (SpannedString) text;
            SpannableString spannableString = new SpannableString(text);
            int length = text.length();
            Object[] objects = allString.getSpans(0, length, Object.class);
            for (Object object : objects) {
                if (object instanceof StyleSpan) {
                    StyleSpan style = (StyleSpan) object;
                    if (style.getStyle() == Typeface.BOLD) {
                        spannableString.setSpan(new ForegroundColorSpan(0xFFFFFFFF),
                                allString.getSpanStart(object),
                                allString.getSpanEnd(object),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            title.setText(spannableString);
        } else {
            title.setText(text);
        }
    }

    /**
     * Compares the current price (sale or regular) against a reference price: the sub-items total,
     * or twice the upgrade price in only-pro mode. For a reference of 10 and a price of 3.3, the
     * raw discount is 67, 67/5 = 13.4 rounds to 13, and the result is "65%". If either price is 0
     * or less, the result is just "%".
     */
    private String getSalePercent() {
        String salePercent = "";
        double price = isSaleTimerExist ? model.getPriceUpgradeSale() : model.getPriceUpgrade();
        double priceOldTmp = model.getPriceSubItems();
        if (settingsApp.getOnlyPro()) {
            priceOldTmp = model.getPriceUpgrade() * 2;
        }
        if (priceOldTmp > 0 && price > 0) {
            // discount rounded to the nearest multiple of 5
            final double percentDouble = (priceOldTmp - price) * 100 / priceOldTmp;
            int percent = (int) (Math.round(percentDouble / 5) * 5);
            salePercent += percent;
        }
        return salePercent + "%";
    }

    /**
     * The end time is the start plus the duration in seconds times 1000. For 3,725,400 ms left,
     * that is 3725 s, which gives 5 s, 62 min (so 2 min) and 1 h, shown as "01:02:05". Hours never
     * wrap, so they can exceed two digits, and an expired sale shows all zeros.
     */
    private String getSaleTimer() {
        long saleEnd = model.getSaleStartTime() + model.getSaleDurationValue() * 1000;
        long current = System.currentTimeMillis();
        long timerTime = saleEnd - current;
        if (timerTime <= 0) {
            return "00:00:00";
        }
        long second = (0) + (timerTime / 1000);
        long secondL = second % 60;
        long minute = (0) + (second / 60);
        long minuteL = minute % 60;
        long hourL = minute / 60;

        String secondS = secondL < 10 ? "0" + secondL : String.valueOf(secondL);
        String minuteS = minuteL < 10 ? "0" + minuteL : String.valueOf(minuteL);
        String hourS = hourL < 10 ? "0" + hourL : String.valueOf(hourL);

        return String.format("%s:%s:%s", hourS, minuteS, secondS);
    }

    /**
     * A sale that never started (start time 0 or less) counts as not ended; an ended sale needs
     * both the show threshold reached and the full duration elapsed.
     */
    private boolean isSaleEnd() {
        long saleStartTime = model.getSaleStartTime();
        if (saleStartTime <= 0) {
            return false;
        }
        boolean showTimeEnd = settingsApp.getUpgradeBannerShows() >= model.getShowsBeforeSaleValue();
        boolean timeEnd = System.currentTimeMillis() - model.getSaleStartTime() > (model.getSaleDurationValue() * 1000);
        return showTimeEnd && timeEnd;
    }

    private boolean isSaleTimerShow() {
        boolean showTimeEnd = settingsApp.getUpgradeBannerShows() >= model.getShowsBeforeSaleValue();
        long currentTime = System.currentTimeMillis();
        long startTime = model.getSaleStartTime();
        long differenceTime = currentTime - startTime;
        int durationTime = model.getSaleDurationValue() * 1000;
        // A start time of 0 or less means the sale has not begun yet, so once the show threshold
        // is reached the timer shows and setViews stamps the start.
        boolean timeStarted = model.getSaleStartTime() <= 0 || differenceTime < durationTime;
        return showTimeEnd && timeStarted;
    }

    private void setViews() {
        this.model = settingsApp.getUpgradeBannerModel();
        if (model == null) {
            finish();
            return;
        }
        // Runs before isSaleTimerShow so an expired sale is cleared first: the start time goes
        // back to 0 and the show counter back to 1, which takes the count below the threshold
        // again.
        if (isSaleEnd()) {
            model.setSaleStartTime(0);
            this.settingsApp.setUpgradeBannerModel(model);
            this.settingsApp.setUpgradeBannerShows(1);
        }
        isSaleTimerExist = isSaleTimerShow();
        if (model.isBuyed()) {
            // A purchased model never gets sale pricing or the countdown.
            isSaleTimerExist = false;
        }
        if (isSaleTimerExist && model.getSaleStartTime() <= 0) {
            // Stamps and persists the start the first time the sale is shown, so the countdown
            // continues from the same point when the banner opens again.
            model.setSaleStartTime(System.currentTimeMillis());
            this.settingsApp.setUpgradeBannerModel(model);
        }
        // Later calls override earlier ones, so installed beats install, and install beats buy.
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
        String percent = getSalePercent();
        this.percentTop.setText(percent);
        this.percentBottom.setText(percent);

        // Uses the same reference price as getSalePercent, so the displayed full price and the
        // percent agree.
        double priceFull = model.getPriceSubItems();
        if (settingsApp.getOnlyPro()) {
            priceFull = model.getPriceUpgrade() * 2;
        }
        this.priceSubItems.setText(formatePrice(priceFull, model.getCurrency()));

        String price = formatePrice(isSaleTimerExist ? model.getPriceUpgradeSale() : model.getPriceUpgrade(), model.getCurrency());
        this.buyButton.setText(String.format(getString(R.string.upgrade_bunner_buy_button), price));
        this.buyButton.setOnClickListener(this);
        this.installButton.setOnClickListener(this);
        this.timerLayout.setVisibility(isSaleTimerExist ? View.VISIBLE : View.GONE);
        if (isSaleTimerExist) {
            // Runs once right away to fill in the timer text, and that run starts the 100 ms
            // repost loop.
            timerRunnable.run();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.upgrade_down);
            timerLayout.startAnimation(animation);
        }

        baseLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.upgrade_scale));
        // This may call finish when images are missing or uncached; the title and the expires text
        // below are still set up in that case.
        displayPagger();

        formateTitle();

        this.expiresIn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
        CharSequence text = expiresIn.getText();
        this.expiresIn.setText(text);
    }

    /**
     * The four show methods are mutually exclusive states; each one sets all four views, so
     * calling any of them fully replaces the previous state.
     */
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
     * Hides the banner content while the manager installs; donated is true with an order id only
     * on the purchase path, and the install button passes false and null.
     */
    private void startInstall(boolean donated, String transactionId) {
        baseLayout.setVisibility(View.GONE);
        PhotoUpgradeBannerManager manager = new PhotoUpgradeBannerManager(this);
        manager.install(isSaleTimerExist, donated, transactionId);
        manager.setListener(new UpgradeLoadListener());
    }

    /**
     * Each missing piece (intent, extras, key, non-empty value) leaves the default share; the
     * value must exactly match a constant name, because valueOf throws IllegalArgumentException
     * otherwise.
     */
    private void updateStartType() {
        if (getIntent() == null) {
            return;
        }
        if (getIntent().getExtras() == null) {
            return;
        }
        if (!getIntent().getExtras().containsKey(KEY_START_TYPE)) {
            return;
        }
        String type = getIntent().getExtras().getString(KEY_START_TYPE);
        if (TextUtils.isEmpty(type)) {
            return;
        }
        startType = StartType.valueOf(type);
    }

    /**
     * The names travel through intent extras by toString and valueOf, so renaming a constant
     * changes the string that launchers and updateStartType exchange.
     */
    public enum StartType {
        button,
        share,
        push,
        new_,
    }

    /**
     * Posts the timerRunnable field, which is this instance, so the loop repeats every 100 ms; it
     * keeps running at "00:00:00" after the sale ends, until onDestroy removes it.
     */
    class SaleTimerRunnable implements Runnable {
        @Override
        public void run() {
            timer.setText(getSaleTimer());
            timerHandler.postDelayed(timerRunnable, 100);
        }
    }

    class UpgradeLoadListener implements PhotoUpgradeBannerManager.Listener {

        @Override
        public void onLoadStart() {

        }

        /**
         * Hides the pro button in the model, persists it and broadcasts so other screens can
         * refresh; both this method and onLoadEnd close the banner.
         */
        @Override
        public void onLoadSucess() {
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

    class BuyHelperImpl extends PhotoBuyHelper {

        public BuyHelperImpl(Activity activity) {
            super(activity);
        }

        /**
         * Reports the sale with the price that isSaleTimerExist selects, records the SKU in the
         * model, saves it and marks the bundles bought, then switches to install and starts it
         * with the order id. After that it refreshes the schedules and broadcasts the purchase.
         */
        @Override
        public void onPurchaseApplay(Purchase purchase) {
            super.onPurchaseApplay(purchase);
            Utils.googleItemSend(PhotoNewUpgradeBannerActivity.this, purchase.getOrderId(), purchase.getSku(),
                    purchase.getSku(), "filter",
                    isSaleTimerExist ? model.getPriceUpgradeSale() : model.getPriceUpgrade(),
                    1L, model.getCurrency());
            model.addByed(purchase.getSku());
            SettingsApp settingsApp = new SettingsApp(PhotoNewUpgradeBannerActivity.this);
            settingsApp.setUpgradeBannerModel(model);
            PhotoUpgradeBannerManager.setBundlesBought(model, PhotoNewUpgradeBannerActivity.this);
            showInstallButton();
            startInstall(true, purchase.getOrderId());
            new PhotoScheduleManager(PhotoNewUpgradeBannerActivity.this).updateSchedules();
            sendBroadcast(new Intent(UPGRADE_PRO_PURCHASED));
        }

        @Override
        public void onPurchaseVerifyFailed(Purchase purchase) {
            showBuyButton();
        }

        @Override
        public void onPurchaseFailed(Purchase purchase) {
            showBuyButton();
        }

        /**
         * Restores the buy button first so the screen is not left on the spinner; the error dialog
         * appears only when not everything is free, and any throwable raised while building or
         * showing it is printed instead of propagating.
         */
        @Override
        public void onFailedToCreateIabHelper(IabResult result){
            showBuyButton();
            try {
                if (!settingsApp.isAllFree()) {
                    Context context = PhotoNewUpgradeBannerActivity.this;
                    AlertDialog.Builder builder = new AlertDialog.Builder(PhotoNewUpgradeBannerActivity.this);
                    builder.setMessage(context.getString(R.string.shop_buy_error_dialog_market_not_exist));
                    builder.setNeutralButton("OK", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } catch (Throwable e){
                e.printStackTrace();
            }
        }
    }
}
