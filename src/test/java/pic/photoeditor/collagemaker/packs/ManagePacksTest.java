/*
 * Opens Manage packs from the editor's filter strip with two packs installed: the preinstalled
 * Basic and the free pack loaded from the local server's shop. Each test then works the list
 * through synthetic touch events. Setup starts the server and installs the pack. It then builds
 * the activity from the intent that the strip's last tile started. Teardown stops the server. rows
 * reads pack ids from the list's adapter. touch sends events through the activity's window at
 * list-relative positions. close runs the activity down to destroy so the editor's strip picks up
 * the saved changes.
 */
package pic.photoeditor.collagemaker.packs;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Pack;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.PhotoManagePacksActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view.PhotoItemWrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Manage packs reorders the strip and removes a pack, with undo. */
@RunWith(RobolectricTestRunner.class)
public class ManagePacksTest {

    /**
     * The editor stays open under Manage packs, and its strip is checked after each close.
     */
    private PhotoEditActivity editor;
    /**
     * Replaced by reopen, so list always belongs to the current instance.
     */
    private ActivityController<PhotoManagePacksActivity> manage;
    private ListView list;

    @Before
    public void openManagePacks() throws Exception {
        // The server has to run before the shop can list and download the free pack.
        TestSupport.startServer();
        editor = PreinstallPacksTest.openEditor();
        // A second pack, loaded from the shop with its files.
        ShopPacksTest.loadFreePack(ShopPacksTest.openShop(editor));
        TestSupport.idle(100);
        assertEquals(List.of("Basic", "Local Free Filters"), PreinstallPacksTest.strip(editor));

        // The strip's last tile opens Manage packs.
        View packsLayout = editor.findViewById(R.id.packsLayout);
        ((ViewGroup) packsLayout).getChildAt(2).performClick();
        // Robolectric only records the started activity, so its intent is used to build the real
        // screen.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        manage = Robolectric.buildActivity(PhotoManagePacksActivity.class, intent).setup();
        list = manage.get().findViewById(R.id.lvPersons);
        // After the layout settles, the rows hold ids -123 (tensor paint), 0 (Basic) and 9001 (the
        // free pack).
        TestSupport.idle(100);
        // The tensor-paint row (Vincent) comes first by default.
        assertEquals(List.of("-123", "0", "9001"), rows());
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void dragReordersStrip() {
        // Long press on "Basic", drag it one row down.
        View row = list.getChildAt(1);
        // Row positions are relative to the list; touch adds the list's window offset.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Every event reuses one down time, so the list sees them as a single gesture.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // The one-second idle between down and move outlasts the platform's long-press timeout, so
        // the move counts as a drag.
        TestSupport.idle(1000);
        // The row centre plus half a row plus 4 lands 4 px inside the next row. With a row height
        // of 100, the finger moves from top+50 to top+104.
        touch(down, MotionEvent.ACTION_MOVE, x, y + row.getHeight() / 2f + 4);
        TestSupport.idle(100);
        touch(down, MotionEvent.ACTION_UP, x, y + row.getHeight() / 2f + 4);
        assertEquals(List.of("-123", "9001", "0"), rows());

        close();
        assertEquals(List.of("Local Free Filters", "Basic"), PreinstallPacksTest.strip(editor));
    }

    @Test
    public void swipeRemovesPackAndUndoKeepsIt() {
        // The third row is the free pack 9001; swiping it away leaves an undo button in its place.
        swipe(list.getChildAt(2));
        View undo = list.getChildAt(2).findViewById(R.id.btnUndo);
        undo.performClick();
        TestSupport.idle(1000);
        swipe(list.getChildAt(1)); // Basic is built in: it does not move
        close();
        assertEquals(List.of("Basic", "Local Free Filters"), PreinstallPacksTest.strip(editor));

        // Reopening builds a fresh screen from a plain intent, as the strip tile would.
        reopen();
        // Without undo, the removal is kept once the screen closes.
        swipe(list.getChildAt(2));
        close();
        // its files are gone with it, and it stays out of the saved packs and the strip
        assertEquals(List.of("Basic"), PreinstallPacksTest.strip(editor));
        // Only Basic remains among the stored packs, and 9001 is recorded as removed.
        assertEquals(1, new SettingsApp(editor).getFilterPacks().size());
        assertEquals("9001", new SettingsApp(editor).getRemovedPacks().get(0).getId());
    }

    /**
     * The swipe starts at x = 10 and moves right to half the row width in two steps. For a row 400
     * wide it goes 10, 110, 210. The idle afterwards lets the row finish reacting.
     */
    private void swipe(View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 10, y);
        touch(down, MotionEvent.ACTION_MOVE, 10 + row.getWidth() / 4f, y);
        touch(down, MotionEvent.ACTION_MOVE, 10 + row.getWidth() / 2f, y);
        touch(down, MotionEvent.ACTION_UP, 10 + row.getWidth() / 2f, y);
        TestSupport.idle(1000);
    }

    /** A touch at list coordinates, through the activity's window as a finger would give it. */
    private void touch(long downTime, int action, float x, float y) {
        // Adds the list's position in the window, so the activity routes the event to the list as
        // it would a finger.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The event is recycled right after dispatch, since nothing keeps it.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        manage.get().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Reads the adapter rather than the visible children, so every row is listed even if it is
     * off-screen. Each item wraps its Pack in the object field.
     */
    private List<String> rows() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((Pack) ((PhotoItemWrapper) list.getAdapter().getItem(i)).object).getId());
        }
        return ids;
    }

    /** Close, as the user leaves the screen: the order is saved when it pauses. */
    private void close() {
        // The controller is then driven through pause, stop and destroy explicitly, so the pause
        // that saves the order really runs.
        TestSupport.click(manage.get(), R.id.close);
        manage.pause().stop().destroy();
        TestSupport.idle(100);
    }

    private void reopen() {
        manage = Robolectric.buildActivity(PhotoManagePacksActivity.class,
                new Intent(editor, PhotoManagePacksActivity.class)).setup();
        list = manage.get().findViewById(R.id.lvPersons);
        TestSupport.idle(100);
    }
}
