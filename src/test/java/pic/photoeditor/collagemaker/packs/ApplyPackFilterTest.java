package pic.photoeditor.collagemaker.packs;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cyberagent.android.gpuimage.Rotation;
import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Filter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoFilterAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoFilterApplayViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A filter of a pack from the strip, its texture turned and flipped, then applied. */
@RunWith(RobolectricTestRunner.class)
public class ApplyPackFilterTest {

    @Test
    public void packFilterIsAppliedAsAHistoryStep() throws Exception {
        PhotoEditActivity editor = PreinstallPacksTest.openEditor();
        TestSupport.idleUntil(() -> PreinstallPacksTest.strip(editor).contains("Basic"), 10000);
        Bitmap before = editor.getBitmap();

        ViewGroup packs = editor.findViewById(R.id.packsLayout);
        packs.getChildAt(0).performClick();
        PhotoFilterApplayViewFragment panel = TestSupport.panel(editor, PhotoFilterApplayViewFragment.class);
        ViewGroup filters = panel.findViewById(R.id.filtersLayout);
        assertEquals(3, filters.getChildCount()); // Original, Dots, Glow

        // Glow blends a layer image: its texture can be turned and flipped.
        filters.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.filter_rotate_layout).getVisibility());
        panel.findViewById(R.id.filter_rotate).performClick();
        panel.findViewById(R.id.filter_flip_horizontal).performClick();
        Effect glow = shownFilter(panel).getEffects().get(0);
        assertEquals(Rotation.ROTATION_270, glow.getLayerRotation());
        // At 270 degrees the texture's axes are swapped: a horizontal flip turns it vertically.
        assertFalse(glow.isLayerFlipHorizontal());
        assertFalse(glow.isLayerFlipVertical());
        // Dots is computed in Java; it has no texture to turn.
        filters.getChildAt(1).performClick();
        assertEquals(View.GONE, panel.findViewById(R.id.filter_rotate_layout).getVisibility());

        panel.findViewById(R.id.tool_applay).performClick();
        TestSupport.idleUntil(() -> editor.getHistory().hasUndo() && panel.getParent() == null, 20000);

        assertEquals(1, editor.getHistory().getActions().size());
        assertTrue(editor.getHistory().getActions().get(0) instanceof PhotoFilterAction);
        assertNull(panel.getParent());
        Bitmap after = editor.getBitmap();
        assertEquals(before.getWidth(), after.getWidth());
    }

    /** The filter the panel shows (the one rotate, flip and apply work on). */
    private static Filter shownFilter(PhotoFilterApplayViewFragment panel) throws Exception {
        Field field = PhotoFilterApplayViewFragment.class.getDeclaredField("lastFilter");
        field.setAccessible(true);
        return (Filter) field.get(panel);
    }
}
