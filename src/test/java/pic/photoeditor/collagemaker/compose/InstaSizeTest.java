/*
 * Applies insta-size with a palette colour to a 200 by 100 photo. The result is checked by its
 * size and by private fields of the recorded history action, read by reflection. The picked colour
 * is taken from the centre pixel of the palette's bitmap. The action's matrix is applied to the
 * photo's rectangle to show that the photo spans the square's width and sits at its centre.
 */
package pic.photoeditor.collagemaker.compose;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.TestSupport;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoInstaSizeAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_instaSize.PhotoBackgroundDrawableData;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.PhotoSizeViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Insta-size with a colour from the palette. Legacy graphics place no pixels for a colour
 * fill or a matrix draw, so the result is checked by its size and the recorded history step: the
 * background it paints and where its matrix puts the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class InstaSizeTest {

    /**
     * Looks the field up on the object's own class only. getDeclaredField does not search
     * superclasses, so an inherited field throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void colourBackgroundGivesASquareWithThePhotoCentred() throws Exception {
        PhotoEditActivity edit = TestSupport.openEditor(200, 100);
        TestSupport.click(edit, R.id.tool_instagram);
        PhotoSizeViewFragment size = TestSupport.panel(edit, PhotoSizeViewFragment.class);
        // The 300 ms let the panel lay out, so the palette has a width for the touch below.
        TestSupport.idle(300);

        // The colour editor is the one shown first; a touch on its palette picks the colour there.
        ImageView palette = size.findViewById(R.id.colorEditorLayout_palette);
        long now = SystemClock.uptimeMillis();
        // The touch lands at half the palette's width and 5 px down. The colour it is compared
        // with comes from the centre of the palette's bitmap, and the assertion below requires the
        // two to match.
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, palette.getWidth() / 2f, 5, 0));
        Bitmap colours = ((BitmapDrawable) palette.getDrawable()).getBitmap();
        int picked = colours.getPixel(colours.getWidth() / 2, colours.getHeight() / 2);
        size.findViewById(R.id.tool_applay).performClick();

        assertNull(size.getParent());
        assertEquals(200, edit.getBitmap().getWidth());
        // The result is 200 by 200: a square of the photo's longer side.
        assertEquals(200, edit.getBitmap().getHeight());
        PhotoInstaSizeAction action = (PhotoInstaSizeAction) edit.getHistory().getActions().get(0);
        PhotoBackgroundDrawableData background = (PhotoBackgroundDrawableData) field(action, "backgroundDrawableData");
        // For a colour background, getDrawable gives a ColorDrawable, whose colour must equal the
        // palette pixel read above.
        assertEquals(picked, ((ColorDrawable) background.getDrawable(edit, edit.getBitmap())).getColor());
        Matrix matrix = new Matrix();
        matrix.setValues((float[]) field(action, "matrixValues"));
        RectF square = (RectF) field(action, "viewRect");
        RectF photo = new RectF(0, 0, 200, 100);
        // Maps the 200 by 100 rectangle through the saved matrix into the view's square. Equal
        // width and equal centre, each within half a pixel, mean the photo fills the width and is
        // centred, with equal bands above and below.
        matrix.mapRect(photo);
        assertEquals(square.width(), photo.width(), 0.5f);
        assertEquals(square.centerX(), photo.centerX(), 0.5f);
        assertEquals(square.centerY(), photo.centerY(), 0.5f);
    }
}
