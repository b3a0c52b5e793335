/*
 * Drives the curves panel and both forms of colour balance by touch and by slider, then applies
 * them. Both tests check that each colour channel keeps its own setting while the user switches
 * channels. Curves also checks that its header controls go away on apply. The drag helper turns
 * points in the curve box's 0..1 space into pixel touches, and hasPoint looks for a control point
 * near a given position, so a curve edit can be asserted without knowing the box's size.
 */
package pic.photoeditor.collagemaker.lights;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.PercentScroller;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustColorBalanceAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves.photo_view.PhotoCurveEditorView;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_curves.photo_view.PhotoCurvePoint;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBalanceViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBalanceViewFragmentOld;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoCurvesViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Curves per channel, and colour balance in its curve and slider forms. */
@RunWith(RobolectricTestRunner.class)
public class CurvesBalanceTest {

    @Test
    public void curveEditedOnOneChannelIsKeptAcrossChannelsAndApplied() throws Exception {
        PhotoEditActivity editor = LightsSlidersTest.openEditor();
        TestSupport.click(editor, R.id.tool_sun);
        PhotoCurvesViewFragment panel = LightsSlidersTest.open(editor, R.id.tool_lights_curves, PhotoCurvesViewFragment.class);
        PhotoCurveEditorView curve = panel.findViewById(R.id.curve_editor);
        // These header buttons are added while the curves panel is open; the asserts after apply
        // expect both to be gone.
        editor.getHeaderLayout().findViewById(R.id.grid_switcher).performClick();
        editor.getHeaderLayout().findViewById(R.id.curves_sections).performClick();

        // Red: lift the middle of the curve.
        panel.findViewById(R.id.balance_red).performClick();
        // Grabs the curve at its midpoint and lifts it from 0.5 to 0.8 in height on the red
        // channel only.
        drag(curve, 0.5f, 0.5f, 0.5f, 0.8f);
        assertTrue(hasPoint(curve, 0.5f, 0.8f));
        // Green still has its straight line; back on red the lifted point is there again.
        panel.findViewById(R.id.balance_green).performClick();
        assertTrue(!hasPoint(curve, 0.5f, 0.8f));
        panel.findViewById(R.id.balance_red).performClick();
        assertTrue(hasPoint(curve, 0.5f, 0.8f));

        // All three channels' curves go into one colour-balance step.
        assertTrue(LightsSlidersTest.apply(editor, panel) instanceof PhotoAdjustColorBalanceAction);
        assertNull(editor.getHeaderLayout().findViewById(R.id.curves_sections));
        assertNull(editor.getHeaderLayout().findViewById(R.id.grid_switcher));
    }

    @Test
    public void balanceKeepsEachChannelsValueAndApplies() throws Exception {
        PhotoEditActivity editor = LightsSlidersTest.openEditor();
        TestSupport.click(editor, R.id.tool_sun);
        PhotoBalanceViewFragment curves = LightsSlidersTest.open(editor, R.id.tool_lights_balance, PhotoBalanceViewFragment.class);
        // The curve form of balance gets one drag and is applied first, giving the first history
        // step.
        drag(curves.findViewById(R.id.curve_editor), 0.25f, 0.25f, 0.25f, 0.5f);
        assertTrue(LightsSlidersTest.apply(editor, curves) instanceof PhotoAdjustColorBalanceAction);

        PhotoBalanceViewFragmentOld sliders = LightsSlidersTest.open(editor, R.id.tool_lights_balance_old, PhotoBalanceViewFragmentOld.class);
        PercentScroller scroller = sliders.findViewById(R.id.percentScroller);
        sliders.findViewById(R.id.balance_red).performClick();
        scroller.setPercent(0.25);
        sliders.findViewById(R.id.balance_green).performClick();
        // Green was never moved, so it shows its default of 0.5; switching back to red must bring
        // back its own 0.25.
        assertEquals(0.5, scroller.getPercent(), 0.01);
        sliders.findViewById(R.id.balance_red).performClick();
        assertEquals(0.25, scroller.getPercent(), 0.01);
        assertTrue(LightsSlidersTest.apply(editor, sliders) instanceof PhotoAdjustColorBalanceAction);
        // One step per apply: the curve form and the slider form. Channel switches and slider
        // moves do not add steps.
        assertEquals(2, editor.getHistory().getActions().size());
    }

    /** Drags on the curve box from one point to another, in 0..1 with y growing upward. */
    private static void drag(View curve, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Touches must land inside the padding, so the usable box is the view size minus padding
        // on each side.
        float w = curve.getWidth() - curve.getPaddingLeft() - curve.getPaddingRight();
        float h = curve.getHeight() - curve.getPaddingTop() - curve.getPaddingBottom();
        assertTrue("curve box not laid out", w > 0 && h > 0);
        // The release repeats the end point, so the up event lands where the move stopped.
        float[][] path = {{x0, y0}, {x1, y1}, {x1, y1}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i],
                    curve.getPaddingLeft() + path[i][0] * w, curve.getPaddingTop() + (1 - path[i][1]) * h, 0);
            curve.dispatchTouchEvent(event);
            // Each obtained event is recycled once it has been dispatched.
            event.recycle();
        }
    }

    private static boolean hasPoint(PhotoCurveEditorView curve, float x, float y) {
        for (PhotoCurvePoint point : curve.getModel().getPoints()) {
            // A point matches when it lies within 0.02 of the target on both axes, which absorbs
            // rounding from the pixel conversion in drag.
            if (Math.abs(point.posX - x) < 0.02 && Math.abs(point.posY - y) < 0.02) {
                return true;
            }
        }
        return false;
    }
}
