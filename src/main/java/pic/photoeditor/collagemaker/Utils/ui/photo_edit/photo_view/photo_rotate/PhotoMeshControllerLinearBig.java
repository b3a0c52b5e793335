/*
 * Drag-only mesh tool with a one-inch radius: warp forwards to the base algorithm with its own
 * radius, and single taps do nothing.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Matrix;
import android.util.TypedValue;

public class PhotoMeshControllerLinearBig extends PhotoMeshController {

    private final float radius;
    private Context context;

    public PhotoMeshControllerLinearBig(Context context) {
        super(context);
        this.context = context;
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1f, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void warp(float[] verts, float x, float y, float xDirection, float yDirection, int meshWidth, int w, int h, Matrix matrix) {
        warp(verts, x, y, xDirection, yDirection, meshWidth, w, h, matrix, radius);
    }

    /**
     * Empty override, so a tap leaves the mesh unchanged with this tool.
     */
    @Override
    public void warpSingleTap(float[] verts, int x, int y, int meshWidth, int w, int h, Matrix matrix) {

    }
}
