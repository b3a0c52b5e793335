package pic.photoeditor.collagemaker.geometry;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.PercentScroller;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoFingerShiftAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoFishEyeAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoMeshAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoDistortionViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoFingerViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoFishEyeDistortionViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoImageViewMesh;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoMeshDistortion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static pic.photoeditor.collagemaker.geometry.CropRotateTest.assertStep;
import static pic.photoeditor.collagemaker.geometry.CropRotateTest.openEditor;
import static pic.photoeditor.collagemaker.TestSupport.panel;

/**
 * The one-slider distortions, fish-eye, mesh warp and finger warp. Their pixels come
 * from the GPU or RenderScript, which return the photo unchanged here; what the user set is
 * checked in the history step that replays them at save.
 */
@RunWith(RobolectricTestRunner.class)
public class DistortionTest {

    /** Skew H; skew V, bulge and anaglyph take the same screen with another adjuster. */
    @Test
    public void skewRecordsEffectWithScrollerValue() throws Exception {
        PhotoEditActivity editor = openEditor();
        TestSupport.click(editor, R.id.tool_rotate);
        TestSupport.click(editor, R.id.tool_skew_horizontal);
        PhotoDistortionViewFragment skew = panel(editor, PhotoDistortionViewFragment.class);
        ((PercentScroller) skew.findViewById(R.id.percentScroller)).setPercent(0.75);

        skew.findViewById(R.id.tool_applay).performClick();
        assertNull(skew.getParent());
        assertEquals(200, editor.getBitmap().getWidth());
        Effect effect = ((PhotoAdjustAction) editor.getHistory().getActions().get(0)).getFilter().getEffects().get(0);
        assertEquals("skewHorizontalDistortion", effect.getType());
        assertEquals(0.75, effect.getValue(), 0.01);
        assertStep(editor, PhotoAdjustAction.class);
    }

    @Test
    public void fishEyeWorksOnCentredSquare() throws Exception {
        PhotoEditActivity editor = openEditor();
        TestSupport.click(editor, R.id.tool_rotate);
        TestSupport.click(editor, R.id.tool_fish_eye);
        PhotoFishEyeDistortionViewFragment fishEye = panel(editor, PhotoFishEyeDistortionViewFragment.class);
        assertEquals(100, fishEye.getBitmapOld().getWidth());

        fishEye.findViewById(R.id.tool_applay).performClick();
        assertEquals(100, editor.getBitmap().getWidth());
        assertEquals(100, editor.getBitmap().getHeight());
        assertStep(editor, PhotoFishEyeAction.class);
    }

    @Test
    public void meshDragMovesVertices() throws Exception {
        PhotoEditActivity editor = openEditor();
        TestSupport.click(editor, R.id.tool_rotate);
        TestSupport.click(editor, R.id.tool_mesh);
        PhotoMeshDistortion mesh = panel(editor, PhotoMeshDistortion.class);
        TestSupport.idle(100);
        PhotoImageViewMesh view = mesh.findViewById(R.id.gl_surface_view);
        float[] before = view.getMesh01();
        drag(view);
        float[] after = view.getMesh01();
        assertFalse(Arrays.equals(before, after));
        // the border of the 101 x 101 vertices stays in place
        for (int row = 0; row <= PhotoImageViewMesh.HEIGHT; row++) {
            for (int col = 0; col <= PhotoImageViewMesh.WIDTH; col++) {
                if (row == 0 || col == 0 || row == PhotoImageViewMesh.HEIGHT || col == PhotoImageViewMesh.WIDTH) {
                    int u = (row * (PhotoImageViewMesh.WIDTH + 1) + col) * 2;
                    assertEquals(before[u], after[u], 0f);
                    assertEquals(before[u + 1], after[u + 1], 0f);
                }
            }
        }

        mesh.findViewById(R.id.tool_applay).performClick();
        TestSupport.idleUntil(() -> mesh.getParent() == null, 5000);
        assertEquals(200, editor.getBitmap().getWidth());
        assertStep(editor, PhotoMeshAction.class);
    }

    /** Finger warp; shift channels is its twin screen (anaglyph controllers, same apply). */
    @Test
    public void fingerDragIsRecorded() throws Exception {
        PhotoEditActivity editor = openEditor();
        // A user who has seen the help: its demo would loop until the first touch.
        new SettingsApp(editor).setFingerAnimation(false);
        TestSupport.click(editor, R.id.tool_rotate);
        TestSupport.click(editor, R.id.tool_finger);
        stopHiddenBadgeAnimation(editor);
        PhotoFingerViewFragment finger = panel(editor, PhotoFingerViewFragment.class);
        TestSupport.idle(100);
        drag(finger.findViewById(R.id.gl_surface_view));
        // another tool's first-time demo, touched away, leaves the stroke drawn before it
        finger.findViewById(R.id.elipseAnaglifDistortion).performClick();
        drag(finger.findViewById(R.id.gl_surface_view));

        finger.findViewById(R.id.tool_applay).performClick();
        TestSupport.idleUntil(() -> finger.getParent() == null, 5000);
        PhotoFingerShiftAction action = (PhotoFingerShiftAction) editor.getHistory().getActions().get(0);
        assertEquals(3, action.getProgressWeight()); // both strokes and the next, empty one
        assertStep(editor, PhotoFingerShiftAction.class);
    }

    /**
     * The host runs view animations even on views that are not drawn; the "only in Pro" badge
     * (gone) restarts its animation from its end callback, so the looper would never rest. A
     * device never starts it.
     */
    private static void stopHiddenBadgeAnimation(PhotoEditActivity editor) {
        View badge = editor.getMainLayout().findViewById(R.id.edit_single_pro_text);
        Animation animation = badge.getAnimation();
        if (animation != null) {
            animation.setAnimationListener(null);
            badge.clearAnimation();
        }
    }

    private static void drag(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() * 0.5f, y = view.getHeight() * 0.5f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 20, y + 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + 40, y + 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + 40, y + 20, 0));
    }
}
