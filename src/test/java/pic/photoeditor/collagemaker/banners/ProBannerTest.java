package pic.photoeditor.collagemaker.banners;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import localserver.LocalServer;
import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoProBanerActivity;
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoProBannerAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 50: home caches the pro banner's pictures; the collage panel's button opens the banner; its button the app's link. */
@RunWith(RobolectricTestRunner.class)
public class ProBannerTest {

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void theCollagePanelOpensTheProBannerWithItsCachedPictures() throws Exception {
        String base = TestSupport.startServer();
        String[] pictures = {base + "files/img/banner.png", base + "files/img/after.png"};
        // the banner's data comes with the app's config, which nothing requests: stored as it would be
        new SettingsApp(RuntimeEnvironment.getApplication()).setString("layapp", "{\"images\":[\"" + pictures[0]
                + "\",\"" + pictures[1] + "\"],\"schemas\":[\"layapp\"],\"appLink\":\"" + base
                + "files/app.html?id=7\",\"enable\":true,\"showBanner\":true}");
        PhotoHomeActivity home = Banners.home();
        TestSupport.idleUntil(() -> PhotoProBanerActivity.isProBannerShow(home), 10000);

        PhotoEditActivity editor = Banners.editor(home);
        TestSupport.click(editor, R.id.tool_colage);
        View layapp = editor.findViewById(R.id.tool_colage_layapp);
        assertEquals(View.VISIBLE, layapp.getVisibility());
        layapp.performClick(); // the other app is not installed
        PhotoProBanerActivity banner = TestSupport.next(editor, PhotoProBanerActivity.class);
        assertEquals(Arrays.asList(pictures),
                ((PhotoProBannerAdapter) ((ViewPager) banner.findViewById(R.id.pager)).getAdapter()).getImages());

        TestSupport.click(banner, R.id.buy_button);
        Intent link = shadowOf(banner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(base + "files/app.html?id=7", link.getDataString());
    }
}
