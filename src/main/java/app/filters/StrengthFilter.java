/*
 * Runs the SharpFilter kernel after first setting the input allocation as the input image; the
 * public strength field starts at 1.0 and is not read here.
 */
package app.filters;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;

public final class StrengthFilter extends SharpFilter {
    public float strength;

    public StrengthFilter(RenderScript rs, Resources res) {
        super(rs, res);
        strength = 1.0f;
    }

    @Override
    public final void runKernel(Script inKernel, Allocation inputAlloc, Allocation outputAlloc) {
        // Set before delegating so the superclass runs with this input image in place.
        setInputImage(inputAlloc);
        super.runKernel(inKernel, inputAlloc, outputAlloc);
    }
}
