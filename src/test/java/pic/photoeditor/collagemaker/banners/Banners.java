package pic.photoeditor.collagemaker.banners;

import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.packs.ShopPacksTest;
import pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;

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
     * Holds the offer's product, the server's paid pack 9002, on trial, tried from the shop as a
     * user does. Everything else the app sells is free in this build, so the upgrade offer and its
     * reminders show only while a product is held unpaid.
     */
    static void holdPaidPackOnTrial() throws Exception {
        PhotoEditActivity editor = TestSupport.openEditor(40, 30);
        ShopPacksTest.tryPaidPack(ShopPacksTest.openShop(editor));
        editor.onBackPressed(); // nothing edited: no edit is left to resume
        TestSupport.idle(0);
    }

    /** Lays a list out at a phone's size, so that its rows exist as views. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
