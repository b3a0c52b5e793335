/*
 * Drives the About screen and home's store links under Robolectric, and checks each tap by the
 * intent it starts rather than by a screen that opens. The first test reaches About from home and
 * reads its version text. It then taps mail, rate, web and close in turn, reading each started
 * intent from About's shadow. The second test works through home's controller, so it can pause and
 * resume home between its two taps.
 */
package pic.photoeditor.collagemaker.banners;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_about.PhotoAboutActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About (version, mail, rate, web page, close) and home's store links. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheVersionAndItsButtonsDraftAMailAndOpenTheStoreAndTheWebPage() throws Exception {
        PhotoHomeActivity home = Banners.home();
        TestSupport.click(home, R.id.info);
        // The 100 ms lets the interstitial's failed load run its course, after which home starts
        // About.
        TestSupport.idle(100); // About waits on an interstitial, which fails to load
        PhotoAboutActivity about = TestSupport.next(home, PhotoAboutActivity.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        TestSupport.click(about, R.id.mail);
        // The mail tap wraps its send intent in a chooser, so the SEND intent is read from the
        // chooser's EXTRA_INTENT extra.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{about.getString(R.string.about_mail_recipient)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is checked only by its ending: version 1.0, the device id and the user-agent
        // app name, closed by a bracket. The subject itself is passed as the failure message, so a
        // mismatch shows the whole text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT)
                .endsWith(", 1.0, " + new SettingsApp(about).getDeviceId()
                        + ", " + about.getString(R.string.app_name_for_useragent) + "]"));

        TestSupport.click(about, R.id.rate);
        // getNextStartedActivity removes each intent as it reads it, so each check sees only the
        // intent started by the tap just before it.
        assertEquals("market://details?id=" + about.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
        TestSupport.click(about, R.id.web);
        // The web tap opens value_url in lower case, so the expected string is lower-cased to
        // match.
        assertEquals(about.value_url.toLowerCase(), shadowOf(about).getNextStartedActivity().getDataString());
        TestSupport.click(about, R.id.close);
        assertTrue(about.isFinishing());
    }

    /** Home takes one tap per visit: it is paused and resumed between the taps, as a visit to the store does. */
    @Test
    public void homesRateAndPromoLinksOpenTheStorePages() throws Exception {
        ActivityController<PhotoHomeActivity> controller = Banners.homeController();
        PhotoHomeActivity home = controller.get();
        TestSupport.click(home, R.id.relative_rate);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), rate.getDataString());

        controller.pause().resume();
        TestSupport.click(home, R.id.collagemaker);
        // The promo link is Utils.collagemaker as it stands, unlike the rate link, which is built
        // from the package name.
        assertEquals(Utils.collagemaker, shadowOf(home).getNextStartedActivity().getDataString());
    }
}
