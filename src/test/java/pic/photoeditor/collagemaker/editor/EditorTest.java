/*
 * Exercises PhotoEditActivity's frame through TestSupport.openEditor and real clicks: the loaded
 * bitmap is bounded by Utils.getImageMaxSize, a missing file leads to a dialog whose negative
 * button finishes the editor, pressing showOriginal swaps in a reloaded unedited image, and undo
 * and redo replay a rotation. The helpers are shared: rotate90 is also used by ShareTest, and
 * shown returns the bitmap on the main ImageView so it can be compared by identity with
 * getBitmap(). Several results arrive from background work, so the tests poll with idleUntil
 * before asserting.
 */
package pic.photoeditor.collagemaker.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.PhotoHomeActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The editor's own frame: loading the image, the original while pressed, undo / redo, leaving. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** Rotates by 90 degrees from the Transform sub-panel. */
    static void rotate90(PhotoEditActivity edit) {
        // The rotate tool opens the Transform sub-panel first; its 90-degree button only exists
        // after that click, and each call adds one history step.
        TestSupport.click(edit, R.id.tool_rotate);
        TestSupport.click(edit, R.id.tool_rotate_90);
    }

    static Bitmap shown(PhotoEditActivity edit) {
        return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    /**
     * Sends one event at (1, 1); only the action is varied by the tests.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void loadsTheImageBoundedByTheMaxSizeAndClearsHome() throws Exception {
        TestSupport.grantPermissions();
        PhotoHomeActivity home = Robolectric.buildActivity(PhotoHomeActivity.class).setup().get();
        ImageView background = home.findViewById(R.id.background);
        // Home's background gets an image so the test can see the editor clear it once it opens.
        background.setImageResource(R.drawable.home_background_1);

        PhotoEditActivity edit = TestSupport.openEditor(1600, 800);

        // The 1600 x 800 source is scaled to a width of max with its 2:1 ratio kept, so a max of
        // 1024 would give 1024 x 512.
        int max = Utils.getImageMaxSize(edit);
        assertEquals(max, edit.getBitmap().getWidth());
        assertEquals(max / 2, edit.getBitmap().getHeight());
        // Identity, not equality: the view must show the very bitmap the editor holds.
        assertTrue(shown(edit) == edit.getBitmap());
        assertNull(background.getDrawable());
    }

    @Test
    public void aMissingImageGivesTheNotLoadedDialogWhoseOkLeaves() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The URL names a file that does not exist, so loading fails and the dialog follows
        // asynchronously.
        PhotoEditActivity.shows("file:///no/such/photo.png", caller, null);
        PhotoEditActivity edit = TestSupport.next(caller, PhotoEditActivity.class);
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.edit_dialog_image_not_loaded_message),
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // The dialog's negative button is the one that leaves the editor.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(100);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void showsTheOriginalWhilePressed() throws Exception {
        PhotoEditActivity edit = TestSupport.openEditor(40, 20);
        rotate90(edit);
        View original = edit.findViewById(R.id.showOriginal);
        View toast = edit.findViewById(R.id.originalToast);

        // The unedited image is loaded again and cut to the current crop and rotation.
        touch(original, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, toast.getVisibility());
        TestSupport.idleUntil(() -> shown(edit) != edit.getBitmap(), 10000);
        assertEquals(20, shown(edit).getWidth());
        assertEquals(40, shown(edit).getHeight());

        // Releasing hides the toast and puts the edited bitmap itself back on the view.
        touch(original, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, toast.getVisibility());
        assertTrue(shown(edit) == edit.getBitmap());
        assertEquals(20, shown(edit).getWidth());
    }

    @Test
    public void undoesAndRedoesARotation() throws Exception {
        PhotoEditActivity edit = TestSupport.openEditor(40, 20);
        View undo = edit.findViewById(R.id.undoImage);
        View redo = edit.findViewById(R.id.redoImage);
        // With an empty history the undo button starts hidden.
        assertEquals(View.GONE, undo.getVisibility());

        rotate90(edit);
        assertEquals(20, edit.getBitmap().getWidth());
        assertEquals(1, edit.getHistory().getActions().size());
        // The undo button is checked only once the last step's preview file exists on disk.
        TestSupport.idleUntil(() -> new File(edit.getHistory().getLastPreviewUrl().replace("file://", "")).exists(), 10000);
        assertEquals(View.VISIBLE, undo.getVisibility());

        // Undo takes the image back to 40 wide, empties the history and shows redo.
        undo.performClick();
        TestSupport.idleUntil(() -> edit.getBitmap().getWidth() == 40, 10000);
        assertEquals(0, edit.getHistory().getActions().size());
        assertEquals(View.VISIBLE, redo.getVisibility());

        // Redo replays the rotation to 20 x 40 and hides redo, since nothing is left to redo.
        redo.performClick();
        TestSupport.idleUntil(() -> edit.getBitmap().getWidth() == 20, 10000);
        assertEquals(40, edit.getBitmap().getHeight());
        assertEquals(1, edit.getHistory().getActions().size());
        assertEquals(View.GONE, redo.getVisibility());
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() throws Exception {
        // An editor with no history leaves on back without asking.
        PhotoEditActivity clean = TestSupport.openEditor(40, 20);
        clean.onBackPressed();
        assertTrue(clean.isFinishing());

        PhotoEditActivity edit = TestSupport.openEditor(40, 20);
        rotate90(edit);
        // With one rotation in the history, back shows a dialog and the editor stays open until
        // its negative button is pressed.
        edit.findViewById(R.id.back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(edit.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(100);
        assertTrue(edit.isFinishing());
    }
}
