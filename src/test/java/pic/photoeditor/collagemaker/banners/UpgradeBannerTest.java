/*
 * Covers the upgrade offer against a local server. The first test holds a pack on trial and waits
 * until home has stored the offer and cached its pictures and file. It then opens the offer from
 * the editor's PRO button and taps buy, and checks four places where a purchase would show.
 * Finally it turns the new-banner setting on and opens the paged version of the same offer. The
 * second test starts home while no server answers, so no offer is stored. The server is then
 * restarted before a pro tool is applied, which fetches the offer and ends on the no-store dialog.
 */
package pic.photoeditor.collagemaker.banners;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import localserver.LocalServer;
import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoPurchaseManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.UpgradeBannerModel;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_upgrade.PhotoNewUpgradeBannerActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_upgrade.PhotoUpgradeBannerActivity;
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoProBannerAdapter;
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoProImagesCacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home fetches the server's upgrade offer for a pack held on trial; the editor's PRO button
 * shows it; buying stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeBannerTest {

    @After
    public void stopServer() {
        // Runs after every test, so each test starts and stops its own server.
        LocalServer.stop();
    }

    @Test
    public void theProButtonShowsTheServersOfferAndBuyingLeavesTheAppUnpaid() throws Exception {
        TestSupport.startServer();
        Banners.holdPaidPackOnTrial();
        PhotoHomeActivity home = Banners.home();
        SettingsApp settings = new SettingsApp(home);
        PhotoProImagesCacher cacher = PhotoBaseApplication.getInstance().getProImagesCacher();
        // Waits for the stored offer, its pictures and its url's file together, since the banner
        // opened next reads the offer's prices and pictures.
        TestSupport.idleUntil(() -> settings.getUpgradeBannerModel() != null
                && cacher.isAlImagesCached(settings.getUpgradeBannerModel().getImages())
                && cacher.isFileExist(settings.getUpgradeBannerModel().getUrl()), 10000);

        PhotoEditActivity editor = TestSupport.openEditor(40, 30);
        View pro = editor.findViewById(R.id.upgrade_pro_button);
        // The PRO button is checked to be visible before it is clicked, so the click is one a user
        // could make.
        assertEquals(View.VISIBLE, pro.getVisibility());
        pro.performClick();
        PhotoUpgradeBannerActivity banner = TestSupport.next(editor, PhotoUpgradeBannerActivity.class);
        // The buy text, the old price and the percentage all come from the stored offer.
        assertEquals("Upgrade for $4.99", ((TextView) banner.findViewById(R.id.buy_button)).getText().toString());
        assertEquals("$9.99", ((TextView) banner.findViewById(R.id.price_sub_items)).getText().toString());
        assertEquals("50%", ((TextView) banner.findViewById(R.id.percent_top)).getText().toString());

        TestSupport.click(banner, R.id.buy_button);
        // A full second gives the purchase flow time to reach the store. The waiter still showing
        // afterwards means no answer came back.
        TestSupport.idle(1000);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.waiter).getVisibility()); // the store never answers
        UpgradeBannerModel model = settings.getUpgradeBannerModel();
        // Unpaid is checked four ways: the model's flag, the purchase manager, the all-free
        // setting, and the absence of any UPGRADE_PRO_PURCHASED broadcast.
        assertFalse(model.isBuyed());
        assertFalse(new PhotoPurchaseManager(banner).isPurchased(model.getProduct_id()));
        assertFalse(settings.isAllFree());
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse(PhotoUpgradeBannerActivity.UPGRADE_PRO_PURCHASED.equals(sent.getAction()));
        }

        // with the new-banner setting on (no request of the app sets it), the offer pages through its cached pictures
        settings.setBoolean("new_pro_banner_visible", true);
        // Back closes the old banner, so the next click on PRO opens the new one from the editor
        // with the setting now on.
        banner.onBackPressed();
        pro.performClick();
        PhotoNewUpgradeBannerActivity pager = TestSupport.next(editor, PhotoNewUpgradeBannerActivity.class);
        assertFalse(pager.isFinishing());
        // The pager's adapter must hold the offer's own picture list, compared by equals.
        assertEquals(model.getImages(),
                ((PhotoProBannerAdapter) ((ViewPager) pager.findViewById(R.id.pager)).getAdapter()).getImages());
        assertEquals("Upgrade for $4.99", ((TextView) pager.findViewById(R.id.buy_button)).getText().toString());
    }

    /**
     * Colour balance is a pro tool: applied before any offer came (the first start was offline),
     * it fetches the offer, then says that no store is there; nothing is applied.
     */
    @Test
    public void aProToolFetchesTheOfferThenSaysThatNoStoreIsThere() throws Exception {
        TestSupport.startServer();
        // Stopping the server before home starts leaves the first start offline, so no offer is
        // stored yet.
        LocalServer.stop();
        PhotoHomeActivity home = Banners.home();
        // Started again before the editor, so the tool's own fetch of the offer can succeed.
        TestSupport.startServer();
        PhotoEditActivity editor = TestSupport.openEditor(40, 30);
        TestSupport.click(editor, R.id.tool_sun);
        TestSupport.click(editor, R.id.tool_lights_balance);
        // the panel's PRO badge restarts its animation from its end, which never ends here
        View badge = editor.findViewById(R.id.edit_single_pro_text);
        // Removing the listener stops the animation from restarting, and clearing it ends the
        // animation, so the idle below can finish.
        badge.getAnimation().setAnimationListener(null);
        badge.clearAnimation();
        TestSupport.idle(100);
        ViewGroup center = editor.getCenterView();
        // The tool's panel is the newest child of the centre view, and its apply button is what
        // triggers the pro check.
        center.getChildAt(center.getChildCount() - 1).findViewById(R.id.tool_applay).performClick();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);

        assertEquals(editor.getString(R.string.shop_buy_error_dialog_market_not_exist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The waiter is hidden again once the dialog shows, so the failed purchase leaves no
        // spinner behind.
        assertEquals(View.GONE, editor.findViewById(R.id.waiter).getVisibility());
        // An empty history means colour balance was not applied.
        assertEquals(0, editor.getHistory().getActions().size());
        // local.upgrade is the product id the server's offer carries, which shows the tool fetched
        // the offer after the offline start.
        assertEquals("local.upgrade", new SettingsApp(editor).getUpgradeBannerModel().getProduct_id());
    }
}
