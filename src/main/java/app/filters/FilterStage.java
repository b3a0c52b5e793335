package app.filters;

import android.renderscript.Allocation;
import android.renderscript.ScriptC;

/**
 * Lets a pipeline set parameters and run any distortion stage the same way. The meaning of each
 * float index depends on the implementation.
 */
public interface FilterStage {
    /**
     * Sets the float parameters of this filter.
     */
    void setFloats(float[] floatVector);

    /**
     * Sets the input allocation and runs the script.
     *
     * @param script           the script to run
     * @param inputAllocation  the input allocation
     * @param outputAllocation where the result of the script is stored
     */
    void apply(ScriptC script, Allocation inputAllocation, Allocation outputAllocation);
}
