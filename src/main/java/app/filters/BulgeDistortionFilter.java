/*
 * Wraps the RenderScript script in raw resource bulgedistortionfilter, which has three globals:
 * radius at slot 0, scale at slot 1 and an input Allocation at slot 2. Each setter writes its slot
 * and a matching Java field. runKernel then calls invokable function 0 with the return script and
 * the in and out Allocations. This class is not final.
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

public class BulgeDistortionFilter extends ScriptC {
    private static final int __rs_slot_0 = 0;

    private float      mRadius;
    private float      mScale;
    private Element    __ALLOCATION;
    private Element    __F32;
    private Allocation _auto_mCur;
    private Element    __U8_4;


    public BulgeDistortionFilter(RenderScript rs, Resources resources) {
        super(rs, resources, R.raw.bulgedistortionfilter);
        __F32 = Element.F32(rs);
        __ALLOCATION = Element.ALLOCATION(rs);
        __U8_4 = Element.U8_4(rs);
    }

    public final synchronized void setRadius(float value) {
        setVar(__rs_slot_0, value);
        mRadius = value;
    }

    public final synchronized void setScale(float value) {
        // Slot numbers follow the order in which the script declares its exported globals, so
        // reordering those declarations would shift these indices.
        setVar(1, value);
        mScale = value;
    }

    public final synchronized void setInputMap(Allocation value) {
        setVar(2, value);
        _auto_mCur = value;
    }

    private static final int __rs_kid_0 = 0;

    public final void runKernel(Script __return, Allocation in, Allocation out) {
        // Ninety-six bytes fit three object references of up to 32 bytes each, packed in the order
        // invokable function 0 takes them.
        FieldPacker __rs_params = new FieldPacker(96);
        __rs_params.addObj(__return);
        __rs_params.addObj(in);
        __rs_params.addObj(out);
        invoke(__rs_kid_0, __rs_params);
    }
}
