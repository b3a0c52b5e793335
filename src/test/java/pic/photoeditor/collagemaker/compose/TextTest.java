/*
 * Drives the text tool end to end through the editor. openTextScreen reaches the text screen from
 * the mask panel; the first test types a word, picks a font, a palette colour and an outline
 * width, then waits for the editor's sticker panel to hold the resulting item and checks its model
 * and what it draws on a Robolectric canvas before applying. The second test checks that an empty
 * text keeps the screen open and adds no panel. Both find the board through StickersTest.board, so
 * they depend on the text item landing in the same PhotoScaleViewFragment as stickers.
 */
package pic.photoeditor.collagemaker.compose;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoScaleViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoTextControllerItem;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.photo_text.PhotoTextEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.photo_text.PhotoTextModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A text typed in the text screen, with a font, colour and outline, on the photo. Legacy
 * graphics draw no text into a bitmap; Robolectric records the text a canvas is asked to draw,
 * and the board's item is drawn onto such a canvas here.
 */
@RunWith(RobolectricTestRunner.class)
public class TextTest {

    /**
     * The text screen is reached through the mask tool's second base button, and TestSupport.next
     * returns it as the activity the editor starts next.
     */
    private static PhotoTextEditActivity openTextScreen(PhotoEditActivity edit) {
        TestSupport.click(edit, R.id.tool_mask);
        TestSupport.click(edit, R.id.tool_mask_base_2);
        return TestSupport.next(edit, PhotoTextEditActivity.class);
    }

    @Test
    public void typedTextWithFontColourAndOutlineIsDrawnOnThePhoto() throws Exception {
        PhotoEditActivity edit = TestSupport.openEditor(200, 100);
        Bitmap before = edit.getBitmap();
        PhotoTextEditActivity text = openTextScreen(edit);

        ((EditText) text.findViewById(R.id.text_center)).setText("Hello");
        // The font list sits under the text menu, so that menu is opened and the looper idled
        // before the fonts layout has children to click.
        TestSupport.click(text, R.id.menu_text);
        TestSupport.idle(200);
        ((ViewGroup) text.findViewById(R.id.fontsLayout)).getChildAt(1).performClick();
        // The palette and the outline bar sit under the settings menu, which needs the same idle
        // before its views are used.
        TestSupport.click(text, R.id.menu_settings);
        TestSupport.idle(200);
        ImageView palette = text.findViewById(R.id.text_color);
        long now = SystemClock.uptimeMillis();
        // The assertion below expects a press at (5, 5) to pick the same colour as the palette
        // bitmap's pixel at x 0 and half its height.
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Bitmap colours = ((BitmapDrawable) palette.getDrawable()).getBitmap();
        int picked = colours.getPixel(0, colours.getHeight() / 2);
        ((SeekBar) text.findViewById(R.id.seekBar_border)).setProgress(50);
        // Done finishes the screen, but the editor gets the text afterwards, hence the wait below.
        TestSupport.click(text, R.id.menu_applay);
        assertTrue(text.isFinishing());

        TestSupport.idleUntil(() -> StickersTest.board(edit) != null && !StickersTest.board(edit).getControllers().isEmpty(), 10000);
        PhotoScaleViewFragment board = TestSupport.panel(edit, PhotoScaleViewFragment.class);
        PhotoTextControllerItem item = (PhotoTextControllerItem) StickersTest.board(edit).getControllers().get(0).getItem();
        PhotoTextModel model = item.getTextModel();
        assertEquals("Hello", model.getText());
        assertEquals("fonts_edit/Serif.ttf", model.getFont());
        assertEquals(picked, model.getColor());
        // A bar progress of 50 is stored as a border percent of 0.5.
        assertEquals(0.5f, model.getBorderPercent(), 0.001f);

        // What the item draws: the outline, then the letters in the chosen colour.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        item.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Two text draws are recorded: the outline pass first, then at index 1 the letters, which
        // carry the picked colour.
        assertEquals(2, drawn.getTextHistoryCount());
        assertEquals("Hello", drawn.getDrawnTextEvent(1).text);
        assertEquals(picked, drawn.getDrawnTextEvent(1).paint.getColor());

        // Apply detaches the panel and leaves the editor on a new bitmap of the same 200 pixel
        // width.
        board.findViewById(R.id.tool_applay).performClick();
        assertNull(board.getParent());
        assertNotSame(before, edit.getBitmap());
        assertEquals(200, edit.getBitmap().getWidth());
    }

    /** The text screen's rule: with no text the style menus stay off and Done does nothing. */
    @Test
    public void emptyTextKeepsTheScreenOpenAndSendsNothing() throws Exception {
        PhotoEditActivity edit = TestSupport.openEditor(200, 100);
        PhotoTextEditActivity text = openTextScreen(edit);
        // With no text both style menus start disabled.
        assertFalse(text.findViewById(R.id.menu_settings).isEnabled());
        assertFalse(text.findViewById(R.id.menu_text).isEnabled());

        TestSupport.click(text, R.id.menu_applay);
        // Half a second of idling gives any delayed send time to happen; the screen must still be
        // open and no sticker panel shown.
        TestSupport.idle(500);
        assertFalse(text.isFinishing());
        assertNull(TestSupport.panel(edit, PhotoScaleViewFragment.class));
    }
}
