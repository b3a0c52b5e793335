package pic.photoeditor.collagemaker.lights;

import android.view.View;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBasePercentViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Every percent slider of the Adjust sub-panel opens its panel with the mask header,
 * previews through its filter, and on apply adds a PhotoAdjustAction of its type to the history.
 */
@RunWith(RobolectricTestRunner.class)
public class LightsSlidersTest {

    /** Button of the lights sub-panel, and the effect type its apply records. */
    private static final String[][] SLIDERS = {
            {"tool_lights_sun", "brightness"}, {"tool_lights_contrast", "contrast"},
            {"tool_lights_exposure", "exposure"}, {"tool_lights_light", "highlights"},
            {"tool_lights_shadow", "shadows"}, {"tool_lights_clarity", "clarity"}, {"tool_details", "clarity"},
            {"tool_lights_normal_light", "brightness"}, {"tool_lights_normal_satiration", "brightness"},
            {"tool_lights_sharp", "sharpness"}, {"tool_lights_HDR", "hdr"},
            {"tool_lights_face_blur", "noisereduction"}, {"tool_smooth", "noisereduction"},
            {"tool_Light_Noise_Reduction", "noisereduction"}, {"tool_lights_temperature", "warmth"},
            {"tool_lights_saturation", "saturation"}, {"tool_lights_vignet", "vignette"},
            {"tool_lights_invert", "inversion"}, {"tool_lights_noise", "noise"}, {"tool_lights_fade", "fade"},
            {"tool_lights_single_tone", "singletone"}, {"tool_lights_kuwahara", "kuwahara"},
            {"tool_lights_toon", "toon"}, {"tool_lights_dots", "dots"},
            {"tool_lights_anisotropic_blur", "anisotropicBlur"},
            {"tool_white_tooth", "whitetooth"}, {"tool_white_tooth2", "whitetooth"},
    };

    @Test
    public void everySliderOpensPreviewsAppliesAndAddsStep() throws Exception {
        PhotoEditActivity editor = openEditor();
        TestSupport.click(editor, R.id.tool_sun);
        View logo = editor.findViewById(R.id.logo);
        for (String[] slider : SLIDERS) {
            int id = editor.getResources().getIdentifier(slider[0], "id", editor.getPackageName());
            PhotoBasePercentViewFragment panel = open(editor, id, PhotoBasePercentViewFragment.class);
            assertNotNull(slider[0], editor.getHeaderLayout().findViewById(R.id.mask_painter));
            // Moving the slider puts the tool's own filter on the preview (some compute it on a worker).
            panel.getSeekBar().setPercent(0.8);
            awaitPreviewWorkers();
            TestSupport.idleUntil(() -> panel.getGpuImage().getFilter().getClass() != GPUImageFilter.class, 5000);
            assertNotEquals(slider[0], GPUImageFilter.class, panel.getGpuImage().getFilter().getClass());

            PhotoAction step = apply(editor, panel);
            assertEquals(slider[0], slider[1], ((PhotoAdjustAction) step).getFilter().getEffects().get(0).getType());
            // Closing the panel takes the mask header away and gives the editor its logo back.
            assertNull(editor.getHeaderLayout().findViewById(R.id.mask_painter));
            assertEquals(slider[0], View.VISIBLE, logo.getVisibility());
        }
        assertEquals(SLIDERS.length, editor.getHistory().getActions().size());
    }

    /** Opens the editor on a grey test photo with a blue top-left pixel, as the home screen does. */
    static PhotoEditActivity openEditor() throws Exception {
        return TestSupport.openEditor(120, 90);
    }

    /** Taps a tool button and returns the panel it put into the editor's centre. */
    static <T extends View> T open(PhotoEditActivity editor, int buttonId, Class<T> type) throws InterruptedException {
        View button = editor.findViewById(buttonId);
        button.setEnabled(true); // the sub-panel controllers disable a tapped button for a moment
        button.performClick();
        stopProBadgeAnimation(editor);
        awaitPreviewWorkers();
        TestSupport.idle(100);
        T panel = TestSupport.panel(editor, type);
        if (panel == null) {
            throw new AssertionError("no " + type.getSimpleName() + " for " + editor.getResources().getResourceEntryName(buttonId));
        }
        return panel;
    }

    /** Taps the panel's apply and waits until the panel has closed with one more history step. */
    static PhotoAction apply(PhotoEditActivity editor, View panel) throws InterruptedException {
        int before = editor.getHistory().getActions().size();
        panel.findViewById(R.id.tool_applay).performClick();
        TestSupport.idleUntil(() -> editor.getHistory().getActions().size() > before && panel.getParent() == null, 20000);
        List<PhotoAction> actions = editor.getHistory().getActions();
        assertEquals(before + 1, actions.size());
        assertNull("panel still open", panel.getParent());
        return actions.get(before);
    }

    /**
     * Waits, without running the main looper, until no preview worker (dots, Kuwahara, anisotropic
     * blur) is drawing: the renderer stand-in draws a frame on whichever thread asks, where a
     * device has one GL thread, so a main-thread frame at the same time would race on the filter's
     * task queue.
     */
    static void awaitPreviewWorkers() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().entrySet().stream().anyMatch(thread ->
                thread.getKey() != Thread.currentThread() && java.util.Arrays.stream(thread.getValue()).anyMatch(frame ->
                        frame.getClassName().startsWith(PhotoBasePercentViewFragment.class.getPackage().getName() + ".")))) {
            Thread.sleep(20);
        }
    }

    /**
     * The PRO badge restarts its animation from its own end callback; on a device that is a loop
     * of one frame per refresh, under Robolectric's animation runner the restarts pile up without
     * end. The badge stays hidden (GONE) in these flows, so its animation is stopped.
     */
    static void stopProBadgeAnimation(PhotoEditActivity editor) {
        View text = editor.getWindow().getDecorView().findViewById(R.id.edit_single_pro_text);
        Animation animation = text == null ? null : text.getAnimation();
        if (animation != null) {
            animation.setAnimationListener(null);
            text.clearAnimation();
        }
    }
}
