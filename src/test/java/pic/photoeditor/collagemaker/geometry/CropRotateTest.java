package pic.photoeditor.collagemaker.geometry;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.PercentScroller;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoBitmapTransformAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoSkewAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_crop.PhotoCropView;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_crop.PhotoCropViewCustom;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_crop.PhotoCropViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoImageViewRotate;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoRotateViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoSkewViewFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Crop, rotate 90 / mirror, straighten, perspective. The host draws no matrix
 * transforms into pixels, so results are checked by size and by the geometry each action records.
 */
@RunWith(RobolectricTestRunner.class)
public class CropRotateTest {

    @Test
    public void cropAtOneToOneGivesSquare() throws Exception {
        PhotoEditActivity editor = openEditor();
        TestSupport.click(editor, R.id.tool_crop);
        PhotoCropViewFragment crop = TestSupport.panel(editor, PhotoCropViewFragment.class);
        TestSupport.idle(100); // the opening animation enables the buttons
        crop.findViewById(R.id.proportion_1).performClick();
        RectF frame = ((PhotoCropViewCustom) crop.findViewById(R.id.cropView)).getCropRectPercentage();
        assertEquals(frame.width() * 200, frame.height() * 100, 1f);

        crop.findViewById(R.id.tool_applay).performClick();
        assertEquals(100, editor.getBitmap().getWidth());
        assertEquals(100, editor.getBitmap().getHeight());
        assertStep(editor, PhotoBitmapTransformAction.class);
    }

    @Test
    public void draggingASideAtOneToOneKeepsTheSquare() throws Exception {
        PhotoEditActivity editor = openEditor();
        TestSupport.click(editor, R.id.tool_crop);
        PhotoCropViewFragment crop = TestSupport.panel(editor, PhotoCropViewFragment.class);
        TestSupport.idle(100);
        crop.findViewById(R.id.proportion_1).performClick();
        PhotoCropViewCustom view = crop.findViewById(R.id.cropView);
        // The left side is dragged a quarter of the frame inwards.
        RectF before = new RectF(PhotoCropView.getCropRect());
        long down = SystemClock.uptimeMillis();
        drag(view, down, MotionEvent.ACTION_DOWN, before.left, before.centerY());
        drag(view, down, MotionEvent.ACTION_MOVE, before.left + before.width() / 4, before.centerY());
        drag(view, down, MotionEvent.ACTION_UP, before.left + before.width() / 4, before.centerY());
        assertTrue(PhotoCropView.getCropRect().width() < before.width());

        crop.findViewById(R.id.tool_applay).performClick();
        assertEquals(editor.getBitmap().getWidth(), editor.getBitmap().getHeight(), 1);
    }

    @Test
    public void rotate90TurnsPhotoAndMirrorFlipsIt() throws Exception {
        PhotoEditActivity editor = openEditor();
        TestSupport.click(editor, R.id.tool_rotate);
        TestSupport.click(editor, R.id.tool_rotate_90);
        assertEquals(100, editor.getBitmap().getWidth());
        assertEquals(200, editor.getBitmap().getHeight());
        assertStep(editor, PhotoBitmapTransformAction.class);

        TestSupport.idle(600); // the button is disabled for a moment after each tap
        TestSupport.click(editor, R.id.tool_rotate_mirrow_horizontal);
        assertEquals(100, editor.getBitmap().getWidth());
        // Turned, then mirrored: the recorded crop of the original is its transpose, the top edge
        // running down the original's left edge (turned alone, corner 0 would sit at y = 1).
        PointF[] corners = editor.getHistory().getLastCropData();
        assertArrayEquals(new float[]{0, 0, 0, 1, 1, 1, 1, 0}, flat(corners), 1e-4f);
        assertStep(editor, PhotoBitmapTransformAction.class);
    }

    @Test
    public void straightenCropsToTheTurnedFrame() throws Exception {
        PhotoEditActivity editor = openEditor();
        TestSupport.click(editor, R.id.tool_rotate);
        TestSupport.click(editor, R.id.tool_rotate_smart);
        PhotoRotateViewFragment straighten = TestSupport.panel(editor, PhotoRotateViewFragment.class);
        TestSupport.idle(100);
        ((PercentScroller) straighten.findViewById(R.id.percentScroller)).setPercent(0.75);
        PhotoImageViewRotate preview = straighten.findViewById(R.id.cropView);
        assertEquals(12.5f, preview.getOldRotation(), 0.2f);

        straighten.findViewById(R.id.tool_applay).performClick();
        TestSupport.idle(100); // the wait dialog closes when the interstitial fails to load
        // At 12.5 degrees a 2:1 frame needs a zoom of cos + 2 sin = 1.409: 200x100 keeps 142x71.
        assertEquals(142, editor.getBitmap().getWidth());
        assertEquals(71, editor.getBitmap().getHeight());
        assertStep(editor, PhotoBitmapTransformAction.class);
    }

    @Test
    public void perspectiveRecordsSkewAndRotation() throws Exception {
        PhotoEditActivity editor = openEditor();
        TestSupport.click(editor, R.id.tool_rotate);
        TestSupport.click(editor, R.id.tool_skew);
        PhotoSkewViewFragment skew = TestSupport.panel(editor, PhotoSkewViewFragment.class);
        TestSupport.idle(100);
        PercentScroller scroller = skew.findViewById(R.id.percentScroller);
        scroller.setPercent(0.75);
        skew.findViewById(R.id.rotate).performClick();
        assertEquals(0.5, scroller.getPercent(), 0.01); // each mode keeps its own value
        scroller.setPercent(0.7);

        skew.findViewById(R.id.tool_applay).performClick();
        TestSupport.idleUntil(() -> skew.getParent() == null, 5000);
        assertEquals(200, editor.getBitmap().getWidth());
        assertEquals(100, editor.getBitmap().getHeight());
        // The 10 degree turn is kept for the original's crop (show original, save).
        assertNotEquals(0f, editor.getHistory().getLastCropData()[0].x, 1e-3f);
        assertStep(editor, PhotoSkewAction.class);
    }

    // --- shared by the geometry tests ---

    /** Opens the editor on a 200x100 grey photo, as the home screen does. */
    static PhotoEditActivity openEditor() throws Exception {
        return TestSupport.openEditor(200, 100);
    }

    /** The last history step is of the given kind. */
    static void assertStep(PhotoEditActivity editor, Class<? extends PhotoAction> kind) {
        int steps = editor.getHistory().getActions().size();
        assertTrue(steps > 0);
        assertEquals(kind, editor.getHistory().getActions().get(steps - 1).getClass());
    }

    private static void drag(PhotoCropViewCustom view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float[] flat(PointF[] points) {
        float[] values = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            values[2 * i] = points[i].x;
            values[2 * i + 1] = points[i].y;
        }
        return values;
    }
}
