/*
 * Starts each of the six subscription activities directly with an explicit intent, and checks that
 * each is already finishing once setup has taken it through creation and resume.
 */
package pic.photoeditor.collagemaker.banners;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.PhotoSubscriptionActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner.PhotoSubscriptionActivityAfterSave;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner.PhotoSubscriptionActivityEdit;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner.PhotoSubscriptionActivityOnLaunch;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner.PhotoSubscriptionActivityShort;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner.PhotoSubscriptionActivityShortTablet;

import static org.junit.Assert.assertTrue;

/** Nothing in the app starts the subscription screens; started, each closes at once, unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionScreensTest {

    @Test
    public void eachSubscriptionScreenClosesAtOnce() {
        // List.of keeps a fixed order, and the simple name passed as the message identifies the
        // first screen that stayed open.
        for (Class<? extends Activity> screen : java.util.List.of(PhotoSubscriptionActivity.class,
                PhotoSubscriptionActivityEdit.class, PhotoSubscriptionActivityAfterSave.class,
                PhotoSubscriptionActivityOnLaunch.class, PhotoSubscriptionActivityShort.class,
                PhotoSubscriptionActivityShortTablet.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            // isFinishing is true only if the screen called finish during create, start or resume,
            // which setup() runs in that order.
            assertTrue(screen.getSimpleName(), Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
        }
    }
}
