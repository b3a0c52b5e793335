package pic.photoeditor.collagemaker.geometry;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoMaskAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask.PhotoImageViewMask;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask.PhotoMaskViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static pic.photoeditor.collagemaker.geometry.CropRotateTest.assertStep;
import static pic.photoeditor.collagemaker.geometry.CropRotateTest.openEditor;
import static pic.photoeditor.collagemaker.TestSupport.panel;

/**
 * A shape mask frames the photo in a square. The host draws no paths, so the shape's
 * size is checked on the mask drawable and the frame on the pixels the photo fills.
 */
@RunWith(RobolectricTestRunner.class)
public class MaskTest {

    @Test
    public void maskFramesPhotoInSquareAndReplays() throws Exception {
        PhotoEditActivity editor = openEditor();
        Bitmap photo = editor.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        TestSupport.click(editor, R.id.tool_mask);
        TestSupport.click(editor, R.id.tool_mask_base_0);
        TestSupport.click(editor, R.id.tool_mask_3);
        PhotoMaskViewFragment mask = panel(editor, PhotoMaskViewFragment.class);
        TestSupport.idle(100);
        PhotoImageViewMask view = mask.findViewById(R.id.imageView);
        ((SeekBar) mask.findViewById(R.id.seekBar2)).setProgress(50);
        // Half way on the size bar: the shape spans 1 - 0.9 * 0.5 / 2 = 77.5% of the square.
        Rect shape = view.getMask().getBounds();
        assertEquals((int) (view.getWidth() * 0.775f), shape.width());

        mask.findViewById(R.id.tool_applay).performClick();
        // The square the view shows, the photo centred in it at its own scale here.
        Bitmap result = editor.getBitmap();
        int side = view.getWidth();
        assertEquals(side, result.getWidth());
        assertEquals(side, result.getHeight());
        assertEquals(0xff808080, result.getPixel(side / 2, side / 2));
        assertNotEquals(0xff808080, result.getPixel(side / 2, 5)); // above the photo: the frame
        // Save replays the step on the original photo: the same square.
        Bitmap replay = editor.getHistory().getActions().get(0).apply(photo);
        assertEquals(side, replay.getWidth());
        assertEquals(side, replay.getHeight());
        assertStep(editor, PhotoMaskAction.class);
    }
}
