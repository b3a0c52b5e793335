package pic.photoeditor.collagemaker.lights;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Filter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_applyer.PhotoFilterApplyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/**
 * Issue 6: PhotoFilterApplyer's Java -> RenderScript -> GPU fallback. An effect with a Java path
 * computes a new bitmap; a GPU-only effect reaches the renderer stand-in and comes back unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterApplyerTest {

    @Test
    public void javaEffectMakesNewBitmapAndGpuOnlyEffectReturnsUnchanged() {
        Context context = RuntimeEnvironment.getApplication();

        Bitmap photo = photo();
        Bitmap dots = new PhotoFilterApplyer().applayFilter(filter("dots"), photo, context, false);
        // PhotoDrawProcess paints dots onto a fresh transparent canvas of the photo's size; circles
        // draw nothing under legacy graphics, so the untouched canvas is what comes back.
        assertNotSame(photo, dots);
        assertEquals(120, dots.getWidth());
        assertEquals(0, dots.getPixel(60, 45));

        photo = photo();
        Bitmap toon = new PhotoFilterApplyer().applayFilter(filter("toon"), photo, context, false);
        assertEquals(120, toon.getWidth());
        assertEquals(0xff0000ff, toon.getPixel(0, 0));
        assertEquals(0xff808080, toon.getPixel(60, 45));
    }

    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff808080);
        bitmap.setPixel(0, 0, 0xff0000ff);
        return bitmap;
    }

    private static Filter filter(String type) {
        Effect effect = new Effect();
        effect.setType(type);
        effect.setValue(0.5);
        Filter filter = new Filter();
        filter.setName(type);
        filter.getEffects().add(effect);
        return filter;
    }
}
