package pic.photoeditor.collagemaker.banners;

import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.filters.JsonConverter;

import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Pack;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity;

/** What the tests of this package share. */
final class Banners {

    private Banners() {
    }

    /** Home with the permissions granted (Dexter's static request state reset first). */
    static PhotoHomeActivity home() throws Exception {
        return homeController().get();
    }

    static ActivityController<PhotoHomeActivity> homeController() throws Exception {
        TestSupport.freshDexter();
        TestSupport.grantPermissions();
        ActivityController<PhotoHomeActivity> home = Robolectric.buildActivity(PhotoHomeActivity.class).setup();
        TestSupport.idle(0);
        return home;
    }

    /**
     * Holds the offer's product, the server's paid pack 9002, on trial. Everything else the app
     * sells is free in this build, so the upgrade offer and its reminders show only while a
     * product is held unpaid. The shop's try button waits for store prices, which never come
     * here: the trial is stored as the shop stores one.
     */
    static void holdPaidPackOnTrial() throws Exception {
        SettingsApp settings = new SettingsApp(RuntimeEnvironment.getApplication());
        TestSupport.idleUntil(() -> !settings.getFilterPacks().isEmpty(), 10000); // the preinstalled pack first
        List<Pack> packs = settings.getFilterPacks();
        packs.add(new JsonConverter().fromJson("{\"id\":\"9002\",\"systemName\":\"local.filters.paid1\","
                + "\"name\":\"Local Paid Filters\",\"coverUrl\":\"media.9002/cover.png\",\"ribbonColor\":\"#3A6E9E\","
                + "\"ribbonCornersColor\":\"#27507A\",\"price\":\"0.99\",\"isTryPack\":true}", Pack.class));
        settings.setFilterPacks(packs);
    }

    /** Lays a list out at a phone's size, so that its rows exist as views. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
