/*
 * Wraps the RenderScript script in raw resource clarityfilter, which has two globals: a float
 * clarity at slot 0 and an input Allocation at slot 1. setClarity and setInputAllocation each
 * write their slot and cache the value in a field. apply runs invokable function 0 with the return
 * script and the in and out Allocations.
 */
package app.filters;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

import pic.photoeditor.collagemaker.R;

public final class ClarityFilter extends ScriptC {
    private static final int __rs_slot_0 = 0;

    private float      mClarity;
    private Element    __ALLOCATION;
    private Element    __F32;
    private Allocation _auto_mCur;
    private Element    __U8_4;


    public ClarityFilter(RenderScript rs, Resources resources) {
        super(rs, resources, R.raw.clarityfilter);
        __F32 = Element.F32(rs);
        __ALLOCATION = Element.ALLOCATION(rs);
        __U8_4 = Element.U8_4(rs);
    }

    public final synchronized void setClarity(float value) {
        setVar(__rs_slot_0, value);
        mClarity = value;
    }

    public final synchronized void setInputAllocation(Allocation value) {
        // The Allocation goes to slot 1 here, not 0 as in the Blend wrappers, because the float
        // global comes first.
        setVar(1, value);
        _auto_mCur = value;
    }

    private static final int __rs_kid_0 = 0;

    public final void apply(Script __return, Allocation in, Allocation out) {
        // Ninety-six bytes fit three object references of up to 32 bytes each, packed in the order
        // invokable function 0 takes them.
        FieldPacker __rs_params = new FieldPacker(96);
        __rs_params.addObj(__return);
        __rs_params.addObj(in);
        __rs_params.addObj(out);
        invoke(__rs_kid_0, __rs_params);
    }
}
