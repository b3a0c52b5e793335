/*
 * Adapts the ellipse distortion filter to FilterStage: a float array sets its four parameters, and
 * apply stores the input allocation before the superclass runs the kernel.
 */
package app.filters;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public final class FloatMatrixFilterB extends FingerEllipseDistortionFilter implements FilterStage {

    public FloatMatrixFilterB(RenderScript rs, Resources res) {
        super(rs, res);
    }

    @Override
    public final void setFloats(float[] floatMatrix) {
        setCenterX(floatMatrix[0]);
        setRadius(floatMatrix[1]);
        setCenterY(floatMatrix[2]);
        setStrength(floatMatrix[3]);
    }

    @Override
    public final void apply(ScriptC inKernel, Allocation inputAlloc, Allocation outputAlloc) {
        setInputAllocation(inputAlloc);
        super.apply(inKernel, inputAlloc, outputAlloc);
    }
}
