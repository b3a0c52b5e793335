package pic.photoeditor.collagemaker.banners;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.ui.share.PhotoSaveErrorsSender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The record a save keeps while it runs, left
 * behind when the app dies during the save, is sent and cleared by the next home start.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveReportTest {

    @Test
    public void aSaveRecordLeftByACrashIsSentAtTheNextStart() throws Exception {
        SettingsApp settings = new SettingsApp(RuntimeEnvironment.getApplication());
        PhotoSaveErrorsSender record = new PhotoSaveErrorsSender(RuntimeEnvironment.getApplication());
        record.setTarget("library");
        record.updateAction();
        assertTrue(settings.getString("PhotoSaveErrorsSender", "").contains("library"));

        Banners.home();
        assertEquals("", settings.getString("PhotoSaveErrorsSender", "x"));
    }
}
