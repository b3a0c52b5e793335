package pic.photoeditor.collagemaker.compose;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoProBanerActivity;
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoProBannerAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collage panel's button to the other collage app or its banner. It shows only when
 * banner data is stored and its images are on disk. Nothing in the program stores that data (the
 * settings have a reader, no writer), so the button stays hidden; the test stores it as the
 * missing writer would, and the rest runs as the program joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class LayappTest {

    @Test
    public void buttonAppearsOnceTheBannerIsCachedAndOpensTheBannerThenTheInstalledApp() throws Exception {
        String base = TestSupport.startServer();
        PhotoEditActivity edit = TestSupport.openEditor(40, 30);
        TestSupport.click(edit, R.id.tool_colage);
        View button = edit.findViewById(R.id.tool_colage_layapp);
        assertEquals(View.GONE, button.getVisibility());

        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("layapp",
                "{\"images\":[\"" + base + "files/img/banner.png\"],\"schemas\":[\"layapp\"],"
                        + "\"appLink\":\"" + base + "files/app.html\",\"enable\":true,\"showBanner\":true}").commit();
        // The home screen has the banner images cached; the cacher's broadcast updates the editor.
        TestSupport.freshDexter();
        Robolectric.buildActivity(PhotoHomeActivity.class).setup();
        TestSupport.idleUntil(() -> button.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, button.getVisibility());

        // The app is not installed and the data asks for the banner: it pages through the cached
        // images, and its button opens the link.
        button.performClick();
        PhotoProBanerActivity banner = TestSupport.next(edit, PhotoProBanerActivity.class);
        assertEquals(List.of(base + "files/img/banner.png"),
                ((PhotoProBannerAdapter) ((ViewPager) banner.findViewById(R.id.pager)).getAdapter()).getImages());
        TestSupport.click(banner, R.id.buy_button);
        Intent link = shadowOf(banner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(base + "files/app.html", link.getDataString());

        // Installed, the app itself is started.
        PackageInfo info = new PackageInfo();
        info.packageName = "layapp.collage.maker";
        shadowOf(app.getPackageManager()).installPackage(info);
        TestSupport.idle(600);
        button.performClick();
        Intent started = shadowOf(edit).getNextStartedActivity();
        assertEquals("layapp.collage.maker", started.getComponent().getPackageName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
    }
}
