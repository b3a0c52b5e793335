/*
 * Wraps the RenderScript script in raw resource fingeranagliphlineartopdistortionfilter, whose
 * five globals are set by index: center X and Y at slots 0 and 1, radius at 2, strength at 3 and
 * the input Allocation at 4. Each setter writes its slot and caches the value in a field. apply
 * packs the return script, in and out for invokable function 0.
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

public class FingerAnaglyphLinearTopDistortionFilter extends ScriptC {
    private static final int __rs_slot_0 = 0;
    private        float      mCenterX;
    private        float      mCenterY;
    private        float      mRadius;
    private        float      mStrength;
    private        Element    __ALLOCATION;
    private        Element    __F32;
    private        Allocation _auto_mCur;
    private        Element    __U8_4;


    public FingerAnaglyphLinearTopDistortionFilter(RenderScript rs, Resources resources) {
        super(rs, resources, R.raw.fingeranagliphlineartopdistortionfilter);
        __F32 = Element.F32(rs);
        __ALLOCATION = Element.ALLOCATION(rs);
        __U8_4 = Element.U8_4(rs);
    }

    public final synchronized void setCenterX(float value) {
        setVar(__rs_slot_0, value);
        mCenterX = value;
    }

    /**
     * Center Y goes to slot 1, directly after center X in slot 0, matching the script's
     * declaration order.
     */
    public final synchronized void setCenterY(float value) {
        setVar(1, value);
        mCenterY = value;
    }

    public final synchronized void setRadius(float value) {
        setVar(2, value);
        mRadius = value;
    }

    public final synchronized void setStrength(float value) {
        setVar(3, value);
        mStrength = value;
    }

    /**
     * The input Allocation uses slot 4, the last exported global.
     */
    public final synchronized void setInputAllocation(Allocation value) {
        setVar(4, value);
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
