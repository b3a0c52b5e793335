/*
 * Tap-only mesh tool with a one-inch radius that calls the base single-tap warp with strength -1,
 * drawing vertices toward the tap point; drags do nothing.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Matrix;
import android.util.TypedValue;

public class PhotoMeshControllerRadialInner extends PhotoMeshController {

    private final float radius;
    private Context context;

    public PhotoMeshControllerRadialInner(Context context) {
        super(context);
        this.context = context;
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1f, context.getResources().getDisplayMetrics());
    }

    /**
     * Empty, so drags leave the mesh unchanged with this tool.
     */
    @Override
    protected void warp(float[] verts, float x, float y, float xDirection, float yDirection, int meshWidth, int w, int h, Matrix matrix) {
    }

    @Override
    public void warpSingleTap(float[] verts, int x, int y, int meshWidth, int w, int h, Matrix matrix) {
        warpSingleTap(verts, x, y, meshWidth, w, h, matrix, -1, radius);
    }
}
