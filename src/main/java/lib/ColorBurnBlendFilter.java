/*
 * Connects Java code to the colorburnblendfilter script resource. setInputAllocation gives the
 * script its second image, and apply runs exported function 0 with a Script handle, an input and
 * an output. Set the layer before calling apply, because apply passes only those three objects.
 */
package lib;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

import pic.photoeditor.collagemaker.R;

/**
 * Java binding for the script compiled into its raw resource. mCur, the blend layer, is bound to
 * script global slot 0.
 */
public final class ColorBurnBlendFilter extends ScriptC {
    private static final int __rs_slot_0 = 0;

    private Element    __ALLOCATION;
    private Element    __U8_4;
    private Allocation mCur;


    public ColorBurnBlendFilter(RenderScript rs, Resources resources) {
        super(rs, resources, R.raw.colorburnblendfilter);
        __ALLOCATION = Element.ALLOCATION(rs);
        __U8_4 = Element.U8_4(rs);
    }

    /**
     * Synchronized, so concurrent calls can't interleave the script-side write and the Java-side
     * copy.
     */
    public final synchronized void setInputAllocation(Allocation value) {
        setVar(__rs_slot_0, value);
        mCur = value;
    }

    private static final int __rs_kid_0 = 0;

    public final void apply(Script __return, Allocation in, Allocation out) {
        // 96 bytes leaves room for the three object references packed in order, 32 bytes each.
        FieldPacker __rs_params = new FieldPacker(96);
        __rs_params.addObj(__return);
        __rs_params.addObj(in);
        __rs_params.addObj(out);
        invoke(__rs_kid_0, __rs_params);
    }
}
