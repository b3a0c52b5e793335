package pic.photoeditor.collagemaker.packs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_storage.FilterStorage;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The preinstalled pack reaches the filter strip on a first start. */
@RunWith(RobolectricTestRunner.class)
public class PreinstallPacksTest {

    @Test
    public void firstStartPutsPreinstalledPackInStrip() throws Exception {
        // The editor opens while the application's preinstall task may still run: the strip
        // follows the PACK_BY broadcast.
        PhotoEditActivity editor = TestSupport.openEditor(120, 90);
        TestSupport.idleUntil(() -> strip(editor).contains("Basic"), 10000);

        assertEquals(List.of("Basic"), strip(editor));
        // The joined archive was unpacked into the filters folder: the cover and the blend layer.
        assertTrue(FilterStorage.getFilterFile("media.0/cover.png", editor).isFile());
        assertTrue(FilterStorage.getFilterFile("media.0/glow.png", editor).isFile());
    }

    /**
     * Opens the editor on a test photo once the application's preinstall has stored its packs (on
     * a device the home screen comes between).
     */
    static PhotoEditActivity openEditor() throws Exception {
        TestSupport.idleUntil(() -> !new SettingsApp(RuntimeEnvironment.getApplication()).getFilterPacks().isEmpty(), 10000);
        return TestSupport.openEditor(120, 90);
    }


    /** Names of the pack tiles in the editor's filter strip, in order. */
    static List<String> strip(Activity editor) {
        List<String> names = new ArrayList<>();
        ViewGroup packs = editor.findViewById(R.id.toolbar_subpanel).findViewById(R.id.packsLayout);
        for (int i = 0; packs != null && i < packs.getChildCount(); i++) {
            View tile = packs.getChildAt(i);
            if (tile.findViewById(R.id.triangle) != null) {
                names.add(((TextView) tile.findViewById(R.id.text)).getText().toString());
            }
        }
        return names;
    }
}
