/*
 * Tests the launch sequence: the one-time terms screen, the splash that fetches and stores a list
 * of promoted apps from a local server, the home screen that shows that list, and the counting of
 * crashes. State kept by one launch is read by the next launch within the same test, such as the
 * accepted terms and the saved app list. The server started by the splash test is stopped after
 * each test.
 */
package pic.photoeditor.collagemaker.start;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import localserver.LocalServer;
import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.PhotoOne_Time_Activity;
import pic.photoeditor.collagemaker.Utils.PhotoSplashScreenActivity;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The terms gate on the first start, the splash with its promoted-apps fetch, then home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void stopServer() {
        // Runs even when a test fails, so a server started in one test does not carry on into the
        // next.
        LocalServer.stop();
    }

    private static PhotoOne_Time_Activity launch() {
        // The launcher intent, as a tap on the app icon sends it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), PhotoOne_Time_Activity.class);
        return Robolectric.buildActivity(PhotoOne_Time_Activity.class, main).setup().get();
    }

    @Test
    public void termsMustBeTickedOnceThenLaterStartsGoStraightToTheSplash() {
        PhotoOne_Time_Activity terms = launch();

        // Start without the box ticked only shows a toast, starts nothing and keeps the screen
        // open.
        TestSupport.click(terms, R.id.start_one);
        assertEquals("Please Accept terms of Service to Continue", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(terms).getNextStartedActivity());
        assertFalse(terms.isFinishing());

        TestSupport.click(terms, R.id.privacy);
        Intent browser = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Utils.privacy_policy, browser.getDataString());

        // Once the box is ticked, start finishes the terms screen and opens the splash.
        TestSupport.click(terms, R.id.Ckeckbox);
        TestSupport.click(terms, R.id.start_one);
        assertTrue(terms.isFinishing());
        assertEquals(PhotoSplashScreenActivity.class.getName(),
                shadowOf(terms).getNextStartedActivity().getComponent().getClassName());

        PhotoOne_Time_Activity later = launch();
        // A second launch in the same test shows no checkbox and forwards straight to the splash,
        // so the acceptance was kept.
        assertNull(later.findViewById(R.id.Ckeckbox));
        assertTrue(later.isFinishing());
        assertEquals(PhotoSplashScreenActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashKeepsThePromotedAppsAndOpensHomeWhenItsTimedInterstitialFails() throws Exception {
        TestSupport.startServer();
        TestSupport.grantPermissions();
        // Read on the looper's clock, which the 3 s splash timer also runs on.
        long start = SystemClock.uptimeMillis();
        PhotoSplashScreenActivity splash = Robolectric.buildActivity(PhotoSplashScreenActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
        // The fetch takes real time; the looper's clock stands still meanwhile, so the 3 s timer can't fire early.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 real seconds, idling the main looper each time so the fetch's results
        // can be handled and saved under value_save.
        while (!prefs.contains(Utils.value_save) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertFalse(Utils.GetData(splash, Utils.value_save).isEmpty());
        // The saved list holds as many entries as the in-memory service_list.
        assertEquals(Utils.service_list.size(), Utils.GetData(splash, Utils.value_save).size());
        // Idles until 50 ms before the 3 s mark; if 120 ms have already passed, it idles 2830 ms.
        // Home must not have opened yet.
        TestSupport.idle(start + 2950 - SystemClock.uptimeMillis());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // 100 ms more takes the clock to 3050 ms, past the timer, so home opens.
        TestSupport.idle(100);
        PhotoHomeActivity home = TestSupport.next(splash, PhotoHomeActivity.class);
        assertEquals(6, ((RecyclerView) home.findViewById(R.id.recyclerview_developer)).getAdapter().getItemCount());

        // offline, a later home shows the list this start kept
        Utils.service_list = new ArrayList<>();
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PhotoHomeActivity offline = Robolectric.buildActivity(PhotoHomeActivity.class).setup().get();
        assertEquals(6, ((RecyclerView) offline.findViewById(R.id.recyclerview_developer)).getAdapter().getItemCount());
    }

    @Test
    public void aCrashIsCountedInTheSettings() throws Exception {
        // The thread dies of an uncaught exception; join below waits until it has ended, so the
        // count is read after the crash.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("test crash");
        });
        crashing.start();
        crashing.join();

        // Exactly 1, since no other crash happens in this test's fresh application.
        assertEquals(1, new SettingsApp(RuntimeEnvironment.getApplication()).getCrashesCount());
    }
}
