/*
 * Opens the blur tool from the sun toolbar in two forms and applies each through the shared
 * LightsSlidersTest helpers, which return the history step the apply records. The Java form is
 * checked on pixels as well as on its step type. The RenderScript form is checked only by the kind
 * of step it adds.
 */
package pic.photoeditor.collagemaker.lights;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustBlurAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustBlurRsAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoGaussianBlurViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoGaussianBlurViewFragmentRs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The blur tool, computed in Java by PhotoBlur, and its RenderScript variant. */
@RunWith(RobolectricTestRunner.class)
public class BlurTest {

    @Test
    public void javaBlurSpreadsTheBluePixelIntoItsNeighbours() throws Exception {
        PhotoEditActivity editor = LightsSlidersTest.openEditor();
        TestSupport.click(editor, R.id.tool_sun);
        PhotoGaussianBlurViewFragment panel = LightsSlidersTest.open(editor, R.id.tool_lights_gaus, PhotoGaussianBlurViewFragment.class);
        // Whole-image mode; the blurred copy is computed in the background first.
        panel.findViewById(R.id.total).performClick();
        // The selected state confirms that the tap switched to whole-image mode before apply is
        // pressed.
        assertTrue(panel.findViewById(R.id.total).isSelected());

        assertTrue(LightsSlidersTest.apply(editor, panel) instanceof PhotoAdjustBlurAction);
        Bitmap after = editor.getBitmap();
        // The blur keeps the photo's size, so the width is still 120.
        assertEquals(120, after.getWidth());
        // The test photo is grey with one blue pixel at (0, 0): the blur moves blue into its
        // neighbour and leaves the far corner grey.
        int near = after.getPixel(1, 1);
        assertTrue(Integer.toHexString(near), Color.blue(near) > Color.red(near));
        // (119, 89) is the far corner of the 120x90 photo; an exact grey there shows the blue
        // stayed near its source instead of tinting the whole image.
        assertEquals(0xff808080, after.getPixel(119, 89));
    }

    @Test
    public void renderScriptBlurAddsStep() throws Exception {
        PhotoEditActivity editor = LightsSlidersTest.openEditor();
        TestSupport.click(editor, R.id.tool_sun);
        PhotoGaussianBlurViewFragmentRs panel = LightsSlidersTest.open(editor, R.id.tool_lights_gausrs, PhotoGaussianBlurViewFragmentRs.class);

        // Only the step type is asserted here; no pixel values are compared for this form.
        assertTrue(LightsSlidersTest.apply(editor, panel) instanceof PhotoAdjustBlurRsAction);
    }
}
