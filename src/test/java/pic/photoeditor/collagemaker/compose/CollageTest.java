package pic.photoeditor.collagemaker.compose;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoCollageAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_collage.PhotoCollageActionData;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_collage.PhotoCollageViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A collage of two photos. Under legacy graphics a bitmap drawn through a rect or a matrix
 * places no pixels; Robolectric records each draw in the target bitmap's description, with the
 * drawn bitmap's size, and that record is what is checked here.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    @Test
    public void twoCellCollageOfTwoPhotosGivesOneSquareBitmapWithBoth() throws Exception {
        File first = TestSupport.image("first.png", 40, 30, 0xffff0000);
        File second = TestSupport.image("second.png", 30, 40, 0xff00ff00);
        PhotoEditActivity edit = TestSupport.openEditor(first);

        // Template 1: two halves side by side; the photo being edited fills the left one.
        TestSupport.click(edit, R.id.tool_colage);
        TestSupport.click(edit, R.id.tool_colage_1);
        PhotoCollageViewFragment collage = TestSupport.panel(edit, PhotoCollageViewFragment.class);
        List<View> choosers = new ArrayList<>();
        collect(collage, R.id.select_image, choosers);
        assertEquals(View.GONE, choosers.get(0).getVisibility());

        // The right cell: its chooser, "gallery", and the gallery's answer.
        choosers.get(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(second)));
        List<View> cells = new ArrayList<>();
        collect(collage, R.id.touch_image, cells);
        ImageView right = (ImageView) cells.get(1);
        TestSupport.idleUntil(() -> right.getDrawable() != null && right.getDrawable().getIntrinsicWidth() == 30, 10000);

        // Corners and a red background.
        ((SeekBar) collage.findViewById(R.id.seekBarCorners)).setProgress(50);
        ViewGroup colors = collage.findViewById(R.id.toolbar_colors);
        colors.getChildAt(3).performClick();
        collage.findViewById(R.id.tool_applay).performClick();

        assertNull(collage.getParent());
        Bitmap result = edit.getBitmap();
        assertEquals(Utils.width_d, result.getWidth());
        assertEquals(Utils.width_d, result.getHeight());
        String drawn = shadowOf(result).getDescription();
        assertTrue(drawn, drawn.contains("height=30 and width=40"));
        assertTrue(drawn, drawn.contains("height=40 and width=30"));

        // The history step the save replays: both cells, the picked photo, corners and colour.
        assertEquals(1, edit.getHistory().getActions().size());
        PhotoCollageAction action = (PhotoCollageAction) edit.getHistory().getActions().get(0);
        Field field = PhotoCollageAction.class.getDeclaredField("collageActionData");
        field.setAccessible(true);
        PhotoCollageActionData data = (PhotoCollageActionData) field.get(action);
        assertEquals(2, data.getViews().size());
        assertEquals("file://" + second.getAbsolutePath(), data.getViews().get(1).getUri());
        assertEquals(0xFFE53935, data.getBgColor());
        assertEquals(0.5, data.getCorners(), 0.001);
        // Replayed on the photo, as the save does: a square of its longer side.
        Bitmap replayed = action.apply(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        assertEquals(40, replayed.getWidth());
        assertEquals(40, replayed.getHeight());
        String replayDrawn = shadowOf(replayed).getDescription();
        assertTrue(replayDrawn, replayDrawn.contains("taken from Rect(0, 0 - 40, 30)"));
        assertTrue(replayDrawn, replayDrawn.contains("taken from Rect(0, 0 - 30, 40)"));
    }
}
