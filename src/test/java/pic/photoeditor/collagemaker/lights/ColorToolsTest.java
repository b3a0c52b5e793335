/*
 * Four colour tools are opened in turn from the mask toolbar, each with a swatch picked where its
 * panel has a swatch row, and each is applied; the effect the history step records is then
 * checked. Each panel is fetched as the shared PhotoBasePercentViewFragment base, so one loop
 * drives all four. The skin tone panel is built and shown directly rather than opened from a
 * toolbar button. Its applied step must carry the picked swatch as its colour.
 */
package pic.photoeditor.collagemaker.lights;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_skintone.PhotoSkinToneViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBasePercentViewFragment;

import static org.junit.Assert.assertEquals;

/**
 * Colour tone, colour highlights, colour shadows (with a colour picked from the
 * swatches) and zoom blur, opened from the mask panel; the skin tone panel's swatches.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorToolsTest {

    @Test
    public void colourToolsApplyWithThePickedColourAndZoomBlurApplies() throws Exception {
        PhotoEditActivity editor = LightsSlidersTest.openEditor();
        TestSupport.click(editor, R.id.tool_mask);
        // Buttons and expected effect types are paired by index, so both arrays must keep the same
        // order and length.
        int[] buttons = {R.id.toonLight, R.id.tool_lights_color_light, R.id.tool_lights_color_shadow, R.id.tool_zoom_blur};
        String[] types = {"color_tone", "color_highlights", "color_shadows", "zoom_blur"};
        for (int i = 0; i < buttons.length; i++) {
            PhotoBasePercentViewFragment panel = LightsSlidersTest.open(editor, buttons[i], PhotoBasePercentViewFragment.class);
            ViewGroup swatches = panel.findViewById(R.id.colorsListPanel);
            // Zoom blur's panel may have no swatch row, so swatch picking and the colour check are
            // skipped when the lookup returns null.
            if (swatches != null) {
                swatches.getChildAt(1).performClick(); // the second swatch, #FF4D4D
            }
            Effect effect = ((PhotoAdjustAction) LightsSlidersTest.apply(editor, panel)).getFilter().getEffects().get(0);
            assertEquals(types[i], effect.getType());
            if (swatches != null) {
                // The recorded colour is lower-case hex with an opaque ff alpha in front, so the
                // #FF4D4D swatch becomes ffff4d4d.
                assertEquals(types[i], "ffff4d4d", effect.getColor());
            }
        }
    }

    @Test
    public void skinTonePanelAppliesThePickedSwatch() throws Exception {
        PhotoEditActivity editor = LightsSlidersTest.openEditor();
        // The panel is built with the editor and shown on it directly.
        PhotoSkinToneViewFragment panel = new PhotoSkinToneViewFragment(editor);
        panel.show(editor);
        ((ViewGroup) panel.findViewById(R.id.colorsListPanel)).getChildAt(2).performClick(); // #e2bd91
        Effect effect = ((PhotoAdjustAction) LightsSlidersTest.apply(editor, panel)).getFilter().getEffects().get(0);
        assertEquals("skin_tone", effect.getType());
        assertEquals("ffe2bd91", effect.getColor());
    }
}
