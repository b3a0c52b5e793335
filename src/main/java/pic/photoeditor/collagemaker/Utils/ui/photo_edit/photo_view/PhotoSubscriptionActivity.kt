/*
 * Opens a subscription offer screen and shows it in a WebView. The companion's show picks a
 * concrete subclass for the requested mode and passes the referrer screen and mode as extras.
 * onCreate then either closes through onCloseQuaiet and finish, or inflates getLayout, configures
 * the WebView, loads the page through updatePage and sizes the window through updateWindowSize.
 * updatePage builds each request from subscriptionURL, adding price and platform query parameters
 * through the private plusAssign extension. Subclasses can change the layout, the tablet sizing,
 * the error view and the close and page-load hooks.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.telephony.SubscriptionManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import java.io.File

import pic.photoeditor.collagemaker.R
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoPromoItem
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoSubscriptionManagerHelper
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.Purchase
import pic.photoeditor.collagemaker.Utils.photo_utils.biling.SkuDetails
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner.PhotoSubscriptionActivityAfterSave
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner.PhotoSubscriptionActivityEdit
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner.PhotoSubscriptionActivityOnLaunch
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner.PhotoSubscriptionActivityShort
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner.PhotoSubscriptionActivityShortTablet

/**
 * Open so that the mode-specific screens started by show can inherit the WebView setup and
 * override the open hooks.
 */
open class PhotoSubscriptionActivity : PhotoBaseActivity() {


    ///////////////////DESIGN PATTERN - SINGLETON, COMPANION OBJECT////////////////////////////////////
    companion object {

        ///////////////////CONST////////////////////////////////////
        val EXTRA_MODE: String = "EXTRA_MODE"
        /**
         * Intent key under which show stores the caller's screen name; onCreate reads it back into
         * referrerScreen.
         */
        val EXTRA_REFERRER_SCREEN: String = "EXTRA_REFERRER_SCREEN"
        /**
         * Mode values compared with == (string equality in Kotlin) in show and onCreate.
         */
        val START_MODE_EDIT = "START_MODE_EDIT"
        val START_MODE_AFTER_SAVE = "START_MODE_AFTER_SAVE"
        val START_MODE_ON_LAUNCH = "START_MODE_ON_LAUNCH"
        val START_MODE_PUSH = "START_MODE_PUSH"
        val START_MODE_SHORT = "START_MODE_SHORT"
        val START_MODE_SHOP = "START_MODE_SHOP"



        ///////////////////METHOD////////////////////////////////////
        fun show(context: Context, screen: String?, mode: String? = START_MODE_EDIT) {
            // Initial target only, because every branch below reassigns intent; SHOP, PUSH, an
            // explicit null and any unknown mode all end on PhotoSubscriptionActivityEdit.
            var intent = Intent(context, PhotoSubscriptionActivityEdit::class.java)
            if (mode == START_MODE_AFTER_SAVE)
                intent = Intent(context, PhotoSubscriptionActivityAfterSave::class.java)
            else if (mode == START_MODE_EDIT)
                intent = Intent(context, PhotoSubscriptionActivityEdit::class.java)
            else if (mode == START_MODE_ON_LAUNCH)
                intent = Intent(context, PhotoSubscriptionActivityOnLaunch::class.java)
            else if (mode == START_MODE_SHORT) {
                // Only the short mode has a tablet variant, chosen by the isTablet boolean
                // resource.
                if (context.getResources().getBoolean(R.bool.isTablet) ) intent = Intent(context, PhotoSubscriptionActivityShortTablet::class.java)
                else intent = Intent(context, PhotoSubscriptionActivityShort::class.java)
            }
            else if (mode == START_MODE_SHOP)
                intent = Intent(context, PhotoSubscriptionActivityEdit::class.java)
            else if (mode == START_MODE_PUSH)
                intent = Intent(context, PhotoSubscriptionActivityEdit::class.java)
            else{
                intent = Intent(context, PhotoSubscriptionActivityEdit::class.java)
            }
            // A null screen adds no extra, so getString later returns null and referrerScreen
            // stays null.
            screen?.let {

                intent.putExtra(EXTRA_REFERRER_SCREEN, it)
            }
            // Passing mode = null explicitly still opens the edit screen but leaves EXTRA_MODE
            // unset.
            mode?.let {
                intent.putExtra(EXTRA_MODE, it)
            }

            context.startActivity(intent)
        }

        /**
         * Starts this base class directly with no extras, so onCreate skips its extras block and
         * goes straight to the shared checks after it.
         */
        fun show(context: Context) {

            val i = Intent(context, PhotoSubscriptionActivity::class.java)
            context.startActivity(i)
        }

    }

    var startMode: String? = null
    var subscriptionSku: String? = null
    var subscriptionURL: String? = null
    val settingsApp: SettingsApp? get() = null
    var referrerScreen: String? = null
    var currentPromoItem: PhotoPromoItem? = null
    val subscriptionManager: SubscriptionManager? get() = null
    val BUY_LINK: String = "http://subscriptions.example/buysubpro"


    ///////////////////////OVERRIDE//////////////////////////////////////////////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both getIntent and getExtras may be null, hence the chained let blocks.
        val intent = getIntent()
        intent?.let {
            val extras = intent.getExtras()
            extras?.let {
                extras.getString(EXTRA_MODE, START_MODE_EDIT)

                log("startMode=" + startMode)


                if (startMode == START_MODE_EDIT) {


                } else if (startMode == START_MODE_AFTER_SAVE) {


                } else if (startMode == START_MODE_ON_LAUNCH) {

                } else if (startMode == START_MODE_SHORT) {

                } else if (startMode == START_MODE_SHOP) {

                } else if (startMode == START_MODE_PUSH) {

                }

                // subscriptionURL is cleared before the checks below; TextUtils.isEmpty treats
                // null and "" alike.
                subscriptionURL = null
                if (TextUtils.isEmpty(subscriptionSku)) {
                    onCloseQuaiet()
                    finish()
                } else if (!TextUtils.isEmpty(subscriptionURL)) {
                    onCloseQuaiet()
                    finish()
                } else {
                    // setContentView must run before the findViewById calls; otherwise they return
                    // null and every ?. setting below is silently skipped.
                    setContentView(getLayout())
                    enableWVCache()
                    // Initial scale 1, together with overview mode and a wide viewport, makes the
                    // page zoom out to fit the screen width.
                    findViewById<WebView>(R.id.webView)?.setInitialScale(1)
                    findViewById<WebView>(R.id.webView)?.getSettings()?.setJavaScriptEnabled(true)
                    findViewById<WebView>(R.id.webView)?.getSettings()?.setLoadWithOverviewMode(true)
                    findViewById<WebView>(R.id.webView)?.getSettings()?.setUseWideViewPort(true)
                    findViewById<WebView>(R.id.webView)?.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY)
                    findViewById<WebView>(R.id.webView)?.setScrollbarFadingEnabled(false)
                    // updatePage needs the WebView already configured; updateWindowSize then
                    // applies orientation and tablet sizing to the inflated window.
                    updatePage()
                    updateWindowSize()

                    // The referrer is read only on this branch, after the page request has been
                    // issued.
                    getIntent()?.let {
                        it.getExtras()?.let {
                            referrerScreen = it.getString(EXTRA_REFERRER_SCREEN)
                        }
                    }
                }
            }
        }
        // Runs after the extras block in every case, including launches from the no-extras
        // overload.
        log("startMode=" + startMode)

        if (startMode == START_MODE_EDIT) {


        } else if (startMode == START_MODE_AFTER_SAVE) {


        } else if (startMode == START_MODE_ON_LAUNCH) {

        } else if (startMode == START_MODE_SHORT) {

        } else if (startMode == START_MODE_SHOP) {

        } else if (startMode == START_MODE_PUSH) {

        }

        subscriptionURL = null
        // The page is shown only when both the sku and the URL are non-empty; return skips the
        // quiet close, and any other case falls through to onCloseQuaiet and then finish.
        if (!TextUtils.isEmpty(subscriptionSku) && !TextUtils.isEmpty(subscriptionURL)) {
            setContentView(getLayout())
            enableWVCache()
            findViewById<WebView>(R.id.webView)?.setInitialScale(1)
            findViewById<WebView>(R.id.webView)?.getSettings()?.setJavaScriptEnabled(true)
            findViewById<WebView>(R.id.webView)?.getSettings()?.setLoadWithOverviewMode(true)
            findViewById<WebView>(R.id.webView)?.getSettings()?.setUseWideViewPort(true)
            findViewById<WebView>(R.id.webView)?.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY)
            findViewById<WebView>(R.id.webView)?.setScrollbarFadingEnabled(false)
            updatePage()
            updateWindowSize()
            return
        }
        onCloseQuaiet()
        finish()
    }

    /**
     * Empty hook called just before finish when the screen closes without showing a page;
     * subclasses override it.
     */
    open fun onCloseQuaiet() {

    }

    /**
     * Empty hook for subclasses.
     */
    open fun onPageLoadFinished() {

    }


    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Called both before and after super, so orientation and size are reapplied around the
        // configuration change.
        updateWindowSize()
        super.onConfigurationChanged(newConfig)
        updateWindowSize()
    }

    /**
     * Tablets may rotate freely and get a resized floating window; phones are locked to portrait
     * and keep the default window size.
     */
    private fun updateWindowSize() {
        if (this.getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
            resizeScreenForTablet()
        } else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    /**
     * Worked example: on a 1600x2560 display where dpToPx(100) gives 200, portrait yields height
     * 2560-200=2360 and width 1600*0.75=1200, while landscape yields height 1600-200=1400 and
     * width 2560*0.5=1280.
     */
    open fun resizeScreenForTablet() {

        val sizeDisplay = Utils.getDisplaySize(this)
        val params = getWindow().getAttributes()
        params.gravity = Gravity.CENTER
        val maxSize = Math.max(sizeDisplay.width(), sizeDisplay.height())
        val minSize = Math.min(sizeDisplay.width(), sizeDisplay.height())

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.height = maxSize - Utils.dpToPx(100f, this).toInt()
            params.width = (minSize * 0.75).toInt()
        } else {
            params.height = minSize - Utils.dpToPx(100f, this).toInt()
            params.width = (maxSize * 0.5).toInt()
        }
        getWindow().setAttributes(params)
    }

    /**
     * Up to four loadUrl calls can be made per call, each on a fresh builder; the unconditional
     * build at the end always runs, so the last request carries only the parameters added there.
     */
    open fun updatePage() {
        settingsApp?.subscriptionsDetails?.let { subscriptionsDetails ->


            val detailsForMainSubscription = subscriptionsDetails.firstOrNull { it?.sku == subscriptionSku
            }

            settingsApp?.subscriptionsDetails?.let { subscriptionsDetails ->

                val detailsForPromotionSubscription = subscriptionsDetails.firstOrNull { it?.sku == currentPromoItem?.skuOriginal }

                // Each builder starts from subscriptionURL, so parameters never accumulate between
                // the separate requests.
                var builder = Uri.parse(subscriptionURL).buildUpon()
                if (detailsForMainSubscription != null) {
                    // Example: with price "4.99", the main request becomes the base URL plus
                    // ?price=4.99&platform=android, because appendQueryParameter encodes and
                    // appends each pair in order.
                    builder plusAssign ("price" to detailsForMainSubscription.price)
                }
                // A null price_original is dropped by plusAssign rather than sent as an empty
                // value.
                builder plusAssign ("price_original" to detailsForPromotionSubscription?.price)

                currentPromoItem?.id?.toString()
                builder plusAssign ("platform" to "android")


                var r: Uri = builder.build()
                var requestUrl = r.toString()
                log("updatePage  requestUrl = ${requestUrl}")
                findViewById<WebView>(R.id.webView)?.loadUrl(requestUrl)
            }

            var builder = Uri.parse(subscriptionURL).buildUpon()
            if (detailsForMainSubscription != null) {
                builder plusAssign ("price" to detailsForMainSubscription.price)
            }
            builder plusAssign ("price_original" to null)

            currentPromoItem?.id?.toString()
            builder plusAssign ("platform" to "android")


            var r: Uri = builder.build()
            var requestUrl = r.toString()
            log("updatePage  requestUrl = ${requestUrl}")
            findViewById<WebView>(R.id.webView)?.loadUrl(requestUrl)
        }

        settingsApp?.subscriptionsDetails?.let { subscriptionsDetails ->


            val detailsForPromotionSubscription = subscriptionsDetails.firstOrNull { it?.sku == currentPromoItem?.skuOriginal }

            var builder = Uri.parse(subscriptionURL).buildUpon()

            builder plusAssign ("price_original" to detailsForPromotionSubscription?.price)

            currentPromoItem?.id?.toString()
            builder plusAssign ("platform" to "android")


            var r: Uri = builder.build()
            var requestUrl = r.toString()
            log("updatePage  requestUrl = ${requestUrl}")
            findViewById<WebView>(R.id.webView)?.loadUrl(requestUrl)
        }
        // Final request built on every call, whether or not subscription details exist.
        var builder = Uri.parse(subscriptionURL).buildUpon()

        // Adds nothing, since plusAssign ignores null values; only platform=android reaches the
        // URL.
        builder plusAssign ("price_original" to null)

        currentPromoItem?.id?.toString()
        builder plusAssign ("platform" to "android")


        var r: Uri = builder.build()
        var requestUrl = r.toString()
        log("updatePage  requestUrl = ${requestUrl}")
        findViewById<WebView>(R.id.webView)?.loadUrl(requestUrl)
    }


    /////////////////////////BUY/////////////////////////////
    private fun startBuy() {
        subscriptionManager
        if (subscriptionSku == null)
            PhotoSubscriptionManagerHelper(settingsApp).getMainSubscriptionSku()
    }

    private fun restorePurchase() {
    }

    /**
     * Reports a completed purchase with a fixed revenue of 0.1, looking the purchase up by
     * subscriptionSku among SettingsApp's purchased subscriptions.
     */
    private fun onSubscriptionPurchased() {
        var revenue = 0.1
        settingsApp?.subscriptionsDetails?.let { subscriptionsDetails ->
            var mainSubscriptionDetails: SkuDetails? =
                    subscriptionsDetails.firstOrNull { it?.sku == subscriptionSku }
            var promoSubscriptionDetails: SkuDetails? =
                    settingsApp?.subscriptionsDetails?.firstOrNull { it?.sku == currentPromoItem?.skuOriginal }

            var purchses: List<Purchase>? = SettingsApp(this).getPurchasedSubscriptions()

            val purchasedSubscription: Purchase? = purchses?.firstOrNull {
                it.sku == subscriptionSku
            }
            // Nothing is sent when no matching purchase exists or its orderId is null.
            purchasedSubscription?.orderId?.let {
                if (purchasedSubscription!=null && purchasedSubscription!!.sku != null) {
                    // When the main sku's details carry a currency code, the item is sent once
                    // with that code; the call below then sends it again with "_" as the currency.
                    mainSubscriptionDetails?.let { it1 ->
                        it1.priceCurrencyCode?.let { it2 -> Utils.googleItemSend(this@PhotoSubscriptionActivity, it, purchasedSubscription!!.sku, purchasedSubscription!!.sku, "subscription", revenue, 1, it2) }
                    }
                    Utils.googleItemSend(this@PhotoSubscriptionActivity, it, purchasedSubscription!!.sku, purchasedSubscription!!.sku, "subscription", revenue, 1, "_")
                }
            }
        }

        settingsApp?.subscriptionsDetails?.firstOrNull { it?.sku == currentPromoItem?.skuOriginal }
        var purchas: List<Purchase>? = SettingsApp(this).getPurchasedSubscriptions()
        if (purchas != null) {
            var subsList = ArrayList<String>()
            for (purchase in purchas) {
            }
        }
    }

    /**
     * Shows the retry frame and clears the page: about:blank first, then a minimal empty HTML
     * body, then a redraw.
     */
    open fun showErrorLayout(webView: WebView?) {

        val findViewById = findViewById<FrameLayout>(R.id.retry)
        findViewById.setVisibility(View.VISIBLE)
        webView?.loadUrl("about:blank")
        webView?.loadDataWithBaseURL(null, "<html><body><div align=\"center\" ></div></body>", "text/html", "UTF-8", null)
        webView?.invalidate()
    }
/**
 * Layout inflated by onCreate; it must contain the webView id and, for showErrorLayout, the retry
 * id. Subclasses return their own layouts here.
 */
open fun getLayout(): Int{
    return R.layout.activity_photo_subscription
}

    /**
     * Empty body: messages are still built by the callers but go nowhere.
     */
    private fun log(string: String) {
    }

    //////////////UTILS//////////////////////////////////////
    private fun enableWVCache() {
        var appPath: String? = null
        var wvCacheSize: Long = 0
        findViewById<WebView>(R.id.webView)?.getSettings()?.setDomStorageEnabled(true)

        // 50 MB
        wvCacheSize = 50L * 1024 * 1024

        // The limit set here is 52,428,800 bytes.
        findViewById<WebView>(R.id.webView)?.getSettings()?.setAppCacheMaxSize(wvCacheSize)
        appPath = getCacheDir().getPath()
        var appCacheDir = File(appPath);
        // The cache directory is created when missing so the app cache path points to an existing
        // folder.
        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs()
        }
        findViewById<WebView>(R.id.webView)?.getSettings()?.setAppCachePath(appPath)
        findViewById<WebView>(R.id.webView)?.getSettings()?.setAllowFileAccess(true)
        findViewById<WebView>(R.id.webView)?.getSettings()?.setAppCacheEnabled(true)
        // LOAD_DEFAULT uses cached resources while they are valid and goes to the network
        // otherwise.
        findViewById<WebView>(R.id.webView)?.getSettings()?.setCacheMode(WebSettings.LOAD_DEFAULT)
    }

    /**
     * Appends a query parameter only when the pair, its key and its value are all non-null and
     * non-empty; otherwise it does nothing. For example, ("platform" to "android") adds
     * platform=android, while ("price" to "") adds nothing. Repeated keys are appended again, not
     * replaced.
     */
    private infix operator fun Uri.Builder.plusAssign(pair: Pair<String, String?>?) {

        if (this != null)
            if (pair != null)
                if (pair.first != null)
                    if (!(pair.first.isEmpty()))
                        if (pair.second != null)
                            if (!(pair.second!!.isEmpty()))
                                this.appendQueryParameter(pair.first, pair.second)


    }

}
