/*
 * Checks the More apps screen against a local server. The first test reads the app names across
 * both lists and follows a tap's link. The second starts with no server answering and expects
 * empty lists on a screen that stays open. The third serves a one-app data set with an accented
 * name and checks that the text arrives unchanged. Each test starts its own server, the third on a
 * port of its own with its own data, and the @After method stops it.
 */
package pic.photoeditor.collagemaker.banners;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import localserver.LocalServer;
import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.JSONParser;
import pic.photoeditor.collagemaker.Utils.MarketActivity;
import pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More apps from home lists the server's apps; a tap opens the app's link; no server, no list. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    @After
    public void stopServer() {
        // Runs after every test, passed or failed, so the next test starts without this test's
        // server.
        LocalServer.stop();
    }

    @Test
    public void moreAppsListsTheServersAppsAndATapOpensTheLink() throws Exception {
        String base = TestSupport.startServer();
        PhotoHomeActivity home = Banners.home();
        TestSupport.click(home, R.id.more);
        MarketActivity market = TestSupport.next(home, MarketActivity.class);
        RecyclerView top6 = market.findViewById(R.id.recycler_top6);
        RecyclerView all = market.findViewById(R.id.recyclerview_all);
        // Waits until the lower list holds 3 items: the nine apps less the six shown in the grid.
        // The wait gives up after 10000 ms.
        TestSupport.idleUntil(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 3, 10000);
        // getChildCount counts only laid-out rows. At 1080 by 1920, all six grid rows and all
        // three list rows are children at once, which the nine names below depend on.
        Banners.layout(top6);
        Banners.layout(all);
        // the server's nine apps: six in the grid, the rest in the list below, each once
        List<String> names = new ArrayList<>();
        for (RecyclerView list : new RecyclerView[]{top6, all}) {
            for (int i = 0; i < list.getChildCount(); i++) {
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_app_name)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Sample App One", "Sample App Two", "Sample App Three", "Sample App Four", "Sample App Five",
                "Sample App Six", "Sample App Seven", "Sample App Eight", "Sample App Nine"), names);

        // Child 1 is the grid's second app, which is why the expected link ends in id=2.
        top6.getChildAt(1).findViewById(R.id.img_download).performClick();
        Intent view = shadowOf(market).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link is the server's base URL followed by files/app.html?id=2, so the app's link
        // template is filled in with the base this server answered with.
        assertEquals(base + "files/app.html?id=2", view.getDataString());

        // Back waits on an interstitial; the ad stand-in fails to load, which closes the screen
        market.onBackPressed();
        TestSupport.idle(100);
        assertTrue(market.isFinishing());
    }

    @Test
    public void anUnreachableServerLeavesMoreAppsEmpty() throws Exception {
        TestSupport.startServer();
        // Stopping the server straight after starting it keeps whatever address startServer set
        // up, with nothing answering there.
        LocalServer.stop();
        // the parser keeps its last answer in statics: start as a process that never had one
        for (String name : new String[]{"is", "jObj", "json"}) {
            Field field = JSONParser.class.getDeclaredField(name);
            field.setAccessible(true);
            // These are static fields, so the owner passed is null. json gets an empty string,
            // while the other two get null.
            field.set(null, name.equals("json") ? "" : null);
        }
        PhotoHomeActivity home = Banners.home();
        TestSupport.click(home, R.id.more);
        MarketActivity market = TestSupport.next(home, MarketActivity.class);
        // the list is fetched on the AsyncTask serial executor: this runs after it
        CountDownLatch fetched = new CountDownLatch(1);
        // The serial executor runs tasks in the order they were submitted. This countdown
        // therefore runs only after the fetch task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        // 30000 ms allows for the failed connection. If the latch never counts down, the assertion
        // below fails.
        TestSupport.idleUntil(() -> fetched.getCount() == 0, 30000);

        assertEquals(0, fetched.getCount());
        assertEquals(0, ((RecyclerView) market.findViewById(R.id.recycler_top6)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) market.findViewById(R.id.recyclerview_all)).getAdapter().getItemCount());
        // A failed fetch leaves the screen open with empty lists rather than closing it.
        assertFalse(market.isFinishing());
    }

    @Test
    public void anAccentedAppNameShowsAsTheServerSentIt() throws Exception {
        // the default data, with one app whose name is not plain ASCII
        Path data = Files.createTempDirectory("apps");
        // The other data files are copied so that only apps.json differs from the default data.
        for (String name : new String[]{"shop.json", "config.json", "news.json"}) {
            Files.copy(new File("stubs/localserver/data", name).toPath(), data.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.write(data.resolve("apps.json"), ("{\"data\": [{\"app_name\": \"Caf\u00e9 Cr\u00e8me\", "
                + "\"app_link\": \"{base}files/app.html?id=1\", \"app_icon\": \"{base}files/img/app1.png\"}]}").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port. The URL ends in a slash because the links in
        // apps.json append files/... straight after {base}.
        System.setProperty("localserver.url", "http://127.0.0.1:" + LocalServer.start(0, data.toFile()) + "/");
        PhotoHomeActivity home = Banners.home();
        TestSupport.click(home, R.id.more);
        MarketActivity market = TestSupport.next(home, MarketActivity.class);
        RecyclerView top6 = market.findViewById(R.id.recycler_top6);
        // The single app lands in the grid, so the wait watches top6 rather than the lower list.
        TestSupport.idleUntil(() -> top6.getAdapter() != null && top6.getAdapter().getItemCount() == 1, 10000);
        Banners.layout(top6);
        // The name was written as UTF-8 bytes, so this fails if the app decodes the answer in
        // another charset.
        assertEquals("Caf\u00e9 Cr\u00e8me", ((TextView) top6.getChildAt(0).findViewById(R.id.txt_app_name)).getText().toString());
    }
}
