/*
 * Exercises the filter shop against the local server, which lists three items: a free pack 9001, a
 * bundle, and a tryable paid item whose try installs pack 9002. Setup starts the server, waits for
 * the preinstalled packs, opens the editor and then the shop, and checks the parsed models.
 * Teardown stops the server. openShop, loadFreePack and tryPaidPack act as a user would and wait
 * on visible state or stored files rather than fixed delays. Other tests call them to install
 * packs.
 */
package pic.photoeditor.collagemaker.packs;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import localserver.LocalServer;
import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_storage.FilterStorage;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoShopActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoShopItemModel;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_details.PhotoShopDetailsActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_details.PhotoShopDetailsBundleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The shop lists the server's packs; a free one loads into the strip, a paid one is tried, a paid bundle stays locked. */
@RunWith(RobolectricTestRunner.class)
public class ShopPacksTest {

    /**
     * One editor per test; its strip is where installed or tried packs must appear.
     */
    private PhotoEditActivity editor;
    private GridView list;
    private PhotoShopActivity shop;

    @Before
    public void openShop() throws Exception {
        // Started before the shop opens, since the shop's list comes from this server.
        TestSupport.startServer();
        editor = PreinstallPacksTest.openEditor();
        shop = openShop(editor);
        list = shop.findViewById(R.id.list);

        // The server's list, parsed into the shop's models (PhotoShopInvokerPhoto).
        PhotoShopItemModel free = (PhotoShopItemModel) list.getAdapter().getItem(0);
        assertEquals("Local Free Filters", free.getName());
        assertEquals("9001", free.getIdForSimple());
        // The second item is the bundle and the third the tryable pack; the other tests tap them
        // by these positions.
        assertTrue(((PhotoShopItemModel) list.getAdapter().getItem(1)).isBundle());
        assertTrue(((PhotoShopItemModel) list.getAdapter().getItem(2)).isTryable());
    }

    /** The shop, opened from the editor's filter strip, once it lists the server's three items. */
    public static PhotoShopActivity openShop(PhotoEditActivity editor) throws Exception {
        // The shop button sits in the editor's filter strip; next returns the activity that this
        // tap started.
        TestSupport.click(editor, R.id.filter_shop);
        PhotoShopActivity shop = TestSupport.next(editor, PhotoShopActivity.class);
        GridView list = shop.findViewById(R.id.list);
        // Waits up to 10 s for the grid to be shown and hold all three item views, since the tests
        // tap children directly.
        TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3, 10000);
        return shop;
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void freePackLoadsIntoStrip() throws Exception {
        // The free pack's tile shows the app's free price text, not a number.
        assertEquals(shop.getString(R.string.shop_item_price_free),
                ((TextView) list.getChildAt(0).findViewById(R.id.price)).getText().toString());
        loadFreePack(shop);

        assertEquals(List.of("Basic", "Local Free Filters"), PreinstallPacksTest.strip(editor));
        // isFilterExist returns the stored pack, and the second check confirms that all its files
        // were downloaded.
        assertTrue(FilterStorage.isAllFilesExitsForFilter(FilterStorage.isFilterExist("9001", editor), editor));
    }

    /** Opens the shop's free pack and loads it, as a user does. */
    static void loadFreePack(PhotoShopActivity shop) throws Exception {
        ((GridView) shop.findViewById(R.id.list)).getChildAt(0).performClick();
        // Tapping a tile opens the details screen, where a free pack offers a visible load button.
        PhotoShopDetailsActivity details = TestSupport.next(shop, PhotoShopDetailsActivity.class);
        assertEquals(View.VISIBLE, details.findViewById(R.id.load).getVisibility());

        TestSupport.click(details, R.id.load);
        // The loaded indicator appears once the download has finished, within up to 20 s.
        TestSupport.idleUntil(() -> details.findViewById(R.id.loaded).getVisibility() == View.VISIBLE, 20000);
    }

    @Test
    public void paidPackIsTriedInTheStrip() throws Exception {
        tryPaidPack(shop);
        // The strip is filled asynchronously, so the test waits until it holds a second tile.
        TestSupport.idleUntil(() -> PreinstallPacksTest.strip(editor).size() == 2, 10000);
        assertEquals(List.of("Basic", "Local Paid Filters"), PreinstallPacksTest.strip(editor));
        // A tried pack is stored with its try flag set.
        assertTrue(FilterStorage.isFilterExist("9002", editor).isTryPack());
    }

    /** Opens the shop's paid pack and tries it, as a user does: it is installed on trial. */
    public static void tryPaidPack(PhotoShopActivity shop) throws Exception {
        ((GridView) shop.findViewById(R.id.list)).getChildAt(2).performClick();
        // The third grid child is the paid pack; its details screen offers try.
        PhotoShopDetailsActivity details = TestSupport.next(shop, PhotoShopDetailsActivity.class);
        TestSupport.click(details, R.id.try_pack);
        // The null check comes first because isAllFilesExitsForFilter is given the stored pack,
        // which does not exist until the try has saved it.
        TestSupport.idleUntil(() -> FilterStorage.isFilterExist("9002", details) != null
                && FilterStorage.isAllFilesExitsForFilter(FilterStorage.isFilterExist("9002", details), details), 20000);
    }

    @Test
    public void everyPackOfATriedSetIsStored() throws Exception {
        // The free pack's first pack is put at the front of the set's list. saveBundle then
        // receives two packs, and both must be stored as tried, even the free one.
        PhotoShopItemModel set = (PhotoShopItemModel) list.getAdapter().getItem(2);
        set.getPacks().add(0, ((PhotoShopItemModel) list.getAdapter().getItem(0)).getPacks().get(0));
        new FilterStorage().saveBundle(set, editor, true, false, null, true);

        assertTrue(FilterStorage.isFilterExist("9001", editor).isTryPack());
        assertTrue(FilterStorage.isFilterExist("9002", editor).isTryPack());
    }

    @Test
    public void paidBundleStaysLocked() throws Exception {
        // The second grid child is the bundle, which opens its own details screen.
        list.getChildAt(1).performClick();
        PhotoShopDetailsBundleActivity bundle = TestSupport.next(shop, PhotoShopDetailsBundleActivity.class);
        // After two seconds the bundle screen still shows no load button.
        TestSupport.idle(2000);
        assertEquals(View.GONE, bundle.findViewById(R.id.load).getVisibility());

        // Buying does nothing here: no pack is installed.
        TestSupport.click(bundle, R.id.by);
        TestSupport.idle(2000);
        assertEquals(View.GONE, bundle.findViewById(R.id.load).getVisibility());
        // isFilterExist returns null when the pack was never stored.
        assertNull(FilterStorage.isFilterExist("9002", bundle));
        assertEquals(List.of("Basic"), PreinstallPacksTest.strip(editor));
    }
}
