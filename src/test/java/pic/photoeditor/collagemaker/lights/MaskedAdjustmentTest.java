/*
 * Drives the sun slider's panel through every mask mode in the editor's header and checks which
 * paint sub-panel shows and which button is selected. It then applies the slider with an ellipse
 * mask and checks that the mask file was stored with the history step. It reuses
 * LightsSlidersTest's openEditor, open and apply helpers, so the panel is looked up in the
 * editor's centre and apply waits for exactly one new step.
 */
package pic.photoeditor.collagemaker.lights;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoSunViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The mask header of a slider tool (ellipse, line, finger with its size sheet, erase,
 * invert and clear, no mask) and an apply limited by the ellipse mask.
 */
@RunWith(RobolectricTestRunner.class)
public class MaskedAdjustmentTest {

    @Test
    public void maskModesSwitchSubPanelsAndApplyKeepsTheMask() throws Exception {
        PhotoEditActivity editor = LightsSlidersTest.openEditor();
        // The lights sub-panel has to be shown first, because open looks up and taps the slider
        // button among the editor's views.
        TestSupport.click(editor, R.id.tool_sun);
        // open fails with an AssertionError naming the button if no PhotoSunViewFragment appears.
        PhotoSunViewFragment panel = LightsSlidersTest.open(editor, R.id.tool_lights_sun, PhotoSunViewFragment.class);
        FrameLayout header = editor.getHeaderLayout();
        View subPanel = panel.findViewById(R.id.paint_subpanel_view);
        View ellipse = panel.findViewById(R.id.paint_subpanel_ellipse_view);
        View line = panel.findViewById(R.id.paint_subpanel_gradien_view);
        View finger = panel.findViewById(R.id.paint_subpanel_finger_view);
        // With no mask chosen, the whole paint sub-panel is hidden and the no-mask button in the
        // header starts selected.
        assertEquals(View.GONE, subPanel.getVisibility());
        assertTrue(header.findViewById(R.id.mask_clear).isSelected());

        // Only one mode's sub-panel shows at a time: choosing line afterwards hides the ellipse
        // one.
        header.findViewById(R.id.mask_ellipse).performClick();
        assertEquals(View.VISIBLE, ellipse.getVisibility());
        panel.findViewById(R.id.paint_subpanel_ellipse_inverse).performClick();
        assertTrue(panel.findViewById(R.id.paint_subpanel_ellipse_inverse).isSelected());

        header.findViewById(R.id.mask_line).performClick();
        assertEquals(View.VISIBLE, line.getVisibility());
        assertEquals(View.GONE, ellipse.getVisibility());

        header.findViewById(R.id.mask_finger).performClick();
        assertEquals(View.VISIBLE, finger.getVisibility());
        assertTrue(header.findViewById(R.id.mask_finger).isSelected());
        // Erase, invert and clear are only tapped here; erase is the only one whose selected state
        // is checked.
        panel.findViewById(R.id.erase_mode).performClick();
        assertTrue(panel.findViewById(R.id.erase_mode).isSelected());
        panel.findViewById(R.id.invert).performClick();
        panel.findViewById(R.id.clear_mask).performClick();
        // The brush size sheet keeps the outer radius at least as large as the inner one.
        panel.findViewById(R.id.size_choicer).performClick();
        // getLatestDialog returns the last dialog shown, which is the size sheet the tap opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        SeekBar inner = sheet.findViewById(R.id.seek_bar1);
        SeekBar outer = sheet.findViewById(R.id.seek_bar2);
        // The order matters: outer is set low first, then inner is raised above it, so outer is
        // pushed up to match. With a max of 100, outer is set to 25, inner to 50, and outer then
        // reads 50.
        outer.setProgress(outer.getMax() / 4);
        inner.setProgress(inner.getMax() / 2);
        assertEquals(inner.getMax() / 2, outer.getProgress());
        sheet.dismiss();

        // Going back to no mask hides the paint sub-panel again and clears the finger button's
        // selection.
        header.findViewById(R.id.mask_clear).performClick();
        assertEquals(View.GONE, subPanel.getVisibility());
        assertFalse(header.findViewById(R.id.mask_finger).isSelected());

        // Choosing a mask with the slider at its neutral middle moves it to full strength.
        header.findViewById(R.id.mask_ellipse).performClick();
        // A short idle gives the panel time to move the slider before its percent is read.
        TestSupport.idle(50);
        // 1.0 is the top of the slider's 0 to 1 percent scale.
        assertEquals(1.0, panel.getSeekBar().getPercent(), 0.001);

        // The cast holds because the sun slider records a PhotoAdjustAction.
        PhotoAdjustAction step = (PhotoAdjustAction) LightsSlidersTest.apply(editor, panel);
        assertEquals("brightness", step.getFilter().getEffects().get(0).getType());
        // The ellipse mask was saved with the step, so a replay limits the effect the same way.
        Field maskUrl = PhotoAdjustAction.class.getDeclaredField("maskUrl");
        maskUrl.setAccessible(true);
        assertTrue(new File(((String) maskUrl.get(step)).replace("file://", "")).isFile());
    }
}
