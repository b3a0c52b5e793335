package pic.photoeditor.collagemaker.compose;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoStickersAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoControllerItem;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoImageViewRotate;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoScaleViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoStickersShopActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A sticker chosen in the sticker shop lands on the photo, is
 * moved, copied and removed, and is drawn into the photo on apply.
 */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void stickerChosenInTheShopLandsOnThePhotoAndIsDrawnOnApply() throws Exception {
        PhotoEditActivity edit = TestSupport.openEditor(200, 100);
        Bitmap before = edit.getBitmap();

        TestSupport.click(edit, R.id.tool_mask);
        TestSupport.click(edit, R.id.tool_mask_base_1);
        PhotoStickersShopActivity shop = TestSupport.next(edit, PhotoStickersShopActivity.class);
        TestSupport.idle(100);
        GridView grid = shop.findViewById(R.id.gridView);
        assertEquals("svg/pack-1/1.png", grid.getAdapter().getItem(0));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(shop.isFinishing());

        // The editor hears svg_choiced, opens the sticker board and adds the sticker in its centre.
        TestSupport.idleUntil(() -> board(edit) != null && !board(edit).getControllers().isEmpty(), 10000);
        PhotoImageViewRotate board = board(edit);
        PhotoControllerItem sticker = board.getControllers().get(0).getItem();
        assertArrayEquals(new float[]{80, 30, 120, 30, 120, 70, 80, 70}, sticker.getPoints(), 0.01f);

        // A drag on it moves it on the photo (in photo pixels: the view shows the photo larger).
        float[] centre = {100, 50};
        board.getImageMatrix().mapPoints(centre);
        float scale = board.getImageMatrix().mapRadius(1);
        touch(board, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(board, MotionEvent.ACTION_MOVE, centre[0] + 20 * scale, centre[1]);
        touch(board, MotionEvent.ACTION_UP, centre[0] + 20 * scale, centre[1]);
        assertEquals(100, sticker.getPoints()[0], 0.5f);

        // Add copies the selected sticker, the bin removes the selected one (the copy).
        PhotoScaleViewFragment panel = TestSupport.panel(edit, PhotoScaleViewFragment.class);
        panel.findViewById(R.id.add).performClick();
        assertEquals(2, board.getControllers().size());
        panel.findViewById(R.id.trash).performClick();
        assertEquals(1, board.getControllers().size());

        // Apply: the sticker's 64 x 64 image drawn into a copy of the photo (Robolectric records
        // the draw in the bitmap's description; legacy graphics place no pixels through a matrix).
        panel.findViewById(R.id.tool_applay).performClick();
        assertNull(panel.getParent());
        Bitmap after = edit.getBitmap();
        assertNotSame(before, after);
        assertEquals(200, after.getWidth());
        String drawn = shadowOf(after).getDescription();
        assertTrue(drawn, drawn.contains("height=64.0 and width=64.0"));
        // ... and recorded as a history step, so the full-size save draws it too.
        assertTrue(edit.getHistory().getActions().get(0) instanceof PhotoStickersAction);
    }

    /** The sticker board of the open sticker panel, or null. */
    static PhotoImageViewRotate board(PhotoEditActivity edit) {
        PhotoScaleViewFragment panel = TestSupport.panel(edit, PhotoScaleViewFragment.class);
        return panel == null ? null : panel.findViewById(R.id.sizeView);
    }
}
