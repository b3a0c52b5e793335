/*
 * Warps a photo with a bitmap mesh whose vertices are stored as x,y pairs in fractions of the
 * bitmap size, so the same mesh fits any resolution.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;
import java.util.Arrays;

public class PhotoMeshAction extends PhotoBaseAction {

    private float [] mesh01;

    public PhotoMeshAction() {
    }

    public void setMesh01(float[] mesh01) {
        this.mesh01 = mesh01;
    }

    private float[] meshRescale(float[] m, int w, int h) {
        float[] result = null;
        // A null or single-value mesh gives null; otherwise a copy is scaled, so pair (0.5, 0.25)
        // on 800x400 becomes (400, 100).
        if (m != null && m.length > 1) {
            result = Arrays.copyOf(m, m.length);
            for (int index = 0; index < result.length; index += 2) {
                result[index+0] *= w;
                result[index+1] *= h;
            }
        }
        return result;
    }
    @Override protected Bitmap applyWithOOM(Bitmap bitmap) throws OutOfMemoryError, IOException {
        float[] m = meshRescale(mesh01, bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = bitmap.copy(bitmap.getConfig(), true);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(result);
        // A 100x100 grid reads (100+1)*(100+1) vertices, so the mesh needs at least 20402 floats;
        // the warp is drawn over a copy of the input.
        canvas.drawBitmapMesh(bitmap, 100, 100, m, 0, null, 0, paint);
        return result;
    }
}
