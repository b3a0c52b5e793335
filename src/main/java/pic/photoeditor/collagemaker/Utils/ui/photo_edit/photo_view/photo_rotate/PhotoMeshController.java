/*
 * Moves the vertices of a mesh, held as interleaved x,y floats, around a touch point. Both methods
 * convert the one-inch default radius into mesh coordinates through the inverse of the given
 * matrix. They skip vertices at the offsets excluded below and weight each vertex inside the
 * radius by a linear falloff. warpSingleTap pushes vertices along the line to the tap point, while
 * warp shifts them against a given direction. Subclasses choose the radius and which of the two
 * does anything.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate;

import android.content.Context;
import android.graphics.Matrix;
import android.util.TypedValue;

public class PhotoMeshController {

    private final float radius;
    private Context context;

    public PhotoMeshController(Context context) {
        this.context = context;
        // One inch in pixels, taken from the display's horizontal dpi.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1f, context.getResources().getDisplayMetrics());
    }

    public void warpSingleTap(float[] verts, int x, int y, int meshWidth, int w, int h, Matrix matrix) {
        warpSingleTap(verts, x, y, meshWidth, w, h, matrix, 1, radius);
    }

    public void warpSingleTap(float[] verts, int x, int y, int meshWidth, int w, int h, Matrix matrix, float strength, float radius) {
        if (matrix == null) {
            return;
        }

        if (verts == null) {
            return;
        }

        int min = Math.min(w, h);
        Matrix matrixInv = new Matrix();
        Matrix matrixNew = new Matrix(matrix);
        matrixNew.invert(matrixInv);

        // x, y and the vertices share mesh space, but the radius is in screen pixels, so it is
        // scaled by the inverse matrix; for example, a view scale of 2 halves it. If the matrix
        // cannot be inverted, matrixInv stays identity and the radius is used as is.
        float radiusNew = matrixInv.mapRadius(radius);

        int start = 0;
        // meshWidth is used as the vertex count here, since the loop walks meshWidth * 2 floats.
        int length = meshWidth * 2;
        for (int u = start; u < length; u += 2) {
            // leave the border vertices of the mesh in place
            if (u > 200 && u < length - 200 - 2) {
                int index = u % ((PhotoImageViewMesh.WIDTH + 1) * 2);
                if (index == 0 || index == 200) {
                    continue;
                }
            } else {
                continue;
            }

            int vX = u + 0;
            int vY = u + 1;
            float verX = verts[vX];
            float verY = verts[vY];
            float operX = x - verX;
            float operY = y - verY;
            float dist = (float) Math.sqrt(operX * operX + operY * operY);
            float factor;
            if (dist <= radiusNew && dist != 0) {
                // factor runs from -1 at the tap point to 0 at the edge of the radius.
                factor = -(radiusNew - dist) / radiusNew;

                // Unit vector from the vertex to the tap, scaled by a hundredth of the radius; the
                // dist != 0 check above prevents division by zero. Example: with radius 200 and
                // dist 50, factor is -0.75, so with strength 1 the vertex moves 1.5 units away
                // from the tap; strength -1 pulls it toward the tap.
                float[] point = {operX * radiusNew / dist / 100, operY * radiusNew / dist / 100};
                verts[vX] += (point[0] * strength * factor) / 1;
                verts[vY] += (point[1] * strength * factor) / 1;
            }
        }
    }

    protected void warp(float[] verts, float x, float y, float xDirection, float yDirection, int meshWidth, int w, int h, Matrix matrix) {
        warp(verts, x, y, xDirection, yDirection, meshWidth, w, h, matrix, radius);
    }

    protected void warp(float[] verts, float x, float y, float xDirection, float yDirection, int meshWidth, int w, int h, Matrix matrix, float radius) {
        if (matrix == null) {
            return;
        }

        if (verts == null) {
            return;
        }

        int min = Math.min(w, h);
        Matrix matrixInv = new Matrix();
        Matrix matrixNew = new Matrix(matrix);
        matrixNew.invert(matrixInv);

        float radiusNew = matrixInv.mapRadius(radius);

        int start = 0;
        int length = meshWidth * 2;
        for (int u = start; u < length; u += 2) {
            // leave the border vertices of the mesh in place
            if (u > 200 && u < length - 200 - 2) {
                int index = u % ((PhotoImageViewMesh.WIDTH + 1) * 2);
                if (index == 0 || index == 200) {
                    continue;
                }
            } else {
                continue;
            }

            int vX = u + 0;
            int vY = u + 1;
            float verX = verts[vX];
            float verY = verts[vY];
            float operX = x - verX;
            float operY = y - verY;
            float dist = (float) Math.sqrt(operX * operX + operY * operY);
            float factor;
            // No zero-distance check is needed here, because dist is not a divisor.
            if (dist <= radiusNew) {
                factor = -(radiusNew - dist) / radiusNew;
                // Moves the vertex against the direction vector by half of that vector times the
                // falloff; for example, at the touch point a direction of (10, 0) shifts it by -5
                // in x.
                verts[vX] += (xDirection * factor) / 2f;
                verts[vY] += (yDirection * factor) / 2f;
            }
        }
    }
}
