package pic.photoeditor.collagemaker.lights;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoTensorAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoDiffusionTensorViewFragment;

import static org.junit.Assert.assertTrue;

/** Tensor paint on paper; apply waits until the three brush passes have finished. */
@RunWith(RobolectricTestRunner.class)
public class TensorPaintTest {

    @Test
    public void paintOnPaperFinishesThenApplies() throws Exception {
        // A small photo keeps the brush strokes few: Robolectric's canvas logs every draw.
        PhotoEditActivity editor = TestSupport.openEditor(16, 16);
        TestSupport.click(editor, R.id.tool_sun);
        PhotoDiffusionTensorViewFragment panel = LightsSlidersTest.open(editor, R.id.tool_lights_diffusionTensor4, PhotoDiffusionTensorViewFragment.class);

        TestSupport.idleUntil(() -> panel.getApplayView().isEnabled(), 60000);
        assertTrue("brush passes not finished", panel.getApplayView().isEnabled());
        assertTrue(LightsSlidersTest.apply(editor, panel) instanceof PhotoTensorAction);
    }
}
