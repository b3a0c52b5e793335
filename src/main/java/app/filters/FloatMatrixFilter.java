/*
 * Adapts the anaglyph ellipse distortion filter to FilterStage: a float array sets its four
 * parameters, and apply stores the input allocation before the superclass runs the script.
 */
package app.filters;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public final class FloatMatrixFilter extends FingerAnaglyphEllipseDistortionFilter implements FilterStage {

    public FloatMatrixFilter(RenderScript rs, Resources resources) {
        super(rs, resources);
    }

    @Override
    public final void setFloats(float[] floatMatrix) {
        setCenterX(floatMatrix[0]);
        setRadius(floatMatrix[1]);
        setCenterY(floatMatrix[2]);
        setStrength(floatMatrix[3]);
    }

    @Override
    public final void apply(ScriptC script, Allocation input, Allocation output) {
        setInputAllocation(input);
        super.apply(script, input, output);
    }
}
