/*
 * Follows one news reminder from the server's config to the page it opens. A pack is put on trial
 * first, and home then fetches the offer and the config. Once the editor is open, two alarms are
 * scheduled. Firing the earlier alarm posts notification 1, and sending its content intent starts
 * home and then the news page. The test builds that page itself from the started intent. Every
 * step is read through Robolectric's shadows of the alarm manager, the notification manager and
 * the application.
 */
package pic.photoeditor.collagemaker.banners;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import localserver.LocalServer;
import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_scheduler.PhotoScheduleBootReceiver;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_about.PhotoWebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home fetches the server's config with its reminder; the reminders are scheduled for the
 * server's offer (on a pack held on trial);
 * the first one fires, posts its notification, and its tap opens home and, for a news reminder while
 * the app runs, the server's news page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @After
    public void stop() {
        // Runs after the test whether it passed or not, so no server outlives it.
        LocalServer.stop();
    }

    @Test
    public void aNewsReminderFiresAndItsTapOpensHomeAndTheNewsPage() throws Exception {
        String base = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Runs before home starts, so home's fetch already sees a pack held on trial.
        Banners.holdPaidPackOnTrial();
        PhotoHomeActivity home = Banners.home();
        SettingsApp settings = new SettingsApp(home);
        // home asks the server for the offer and for the config that holds the reminder
        TestSupport.idleUntil(() -> settings.getUpgradeBannerModel() != null && settings.getPushConfig() != null, 10000);

        TestSupport.openEditor(40, 30);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Two alarms, one for each reminder time. The next check takes their difference with
        // Math.abs, so it holds whichever order the shadow lists them in; 3540000 ms is 3540
        // seconds.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // at fTime and sTime seconds from now
        assertEquals(3540000, Math.abs(alarms.getScheduledAlarms().get(1).getTriggerAtMs()
                - alarms.getScheduledAlarms().get(0).getTriggerAtMs()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, PhotoScheduleBootReceiver.class))); // set again after a reboot
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification 1 exists before the alarm fires, so the one found afterwards comes from
        // the alarm.
        assertNull(shadowOf(notifications).getNotification(1));

        // peekNextScheduledAlarm gives the earliest pending alarm. Firing it delivers its
        // PendingIntent, and idle(0) lets the receiver post the notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        TestSupport.idle(0);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertNotNull(notification);
        assertEquals("Fresh looks are waiting", shadowOf(notification).getContentText().toString());
        // After this single firing, the shown-reminder count is 1.
        assertEquals(1, settings.getSchedulePushShowsCount());

        // Sends the content intent as a tap would. The start comes from the application, not an
        // activity, which is why FLAG_ACTIVITY_NEW_TASK is expected.
        notification.contentIntent.send();
        TestSupport.idle(0);
        Intent homeIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoHomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        assertTrue((homeIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Home's start was already taken from the queue, so this waits up to 10 s for the later
        // news start.
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        // Robolectric records started activities without launching them, so the news screen is
        // built here from the intent the app started.
        PhotoWebActivity news = Robolectric.buildActivity(PhotoWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(base + "files/news.html", shadowOf((WebView) news.findViewById(R.id.web)).getLastLoadedUrl());
        // The shown news is recorded with id 1.
        assertEquals(1, settings.getNewsId());
    }
}
