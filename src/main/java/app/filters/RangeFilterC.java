/*
 * Adapts the anaglyph linear right distortion filter to FilterStage: setFloats maps a four-float
 * array onto its parameters, and apply stores the input allocation before the superclass runs the
 * script.
 */
package app.filters;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public final class RangeFilterC extends FingerAnaglyphLinearRightDistortionFilter implements FilterStage {

    public RangeFilterC(RenderScript rs, Resources resources) {
        super(rs, resources);
    }

    @Override
    public final void setFloats(float[] floatsMatrix) {
        float min = floatsMatrix[0];
        float max = floatsMatrix[1];

        if (min > max) {
            float temp = max;
            max = min;
            min = temp;
        }

        setCenterX(min);
        setCenterY(max);
        setStrength(floatsMatrix[2]);
        setRadius(floatsMatrix[3]);
    }

    @Override
    public final void apply(ScriptC script, Allocation input, Allocation output) {
        setInputAllocation(input);
        super.apply(script, input, output);
    }
}
