/*
 * Wraps the RenderScript script in raw resource brightnessfilter, whose one float global sits in
 * slot 0. setBrightness writes the level there and keeps it in mBrightness. apply then runs
 * invokable function 0 with the return script and the in and out Allocations, using the level that
 * was set last.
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

public final class BrightnessFilter extends ScriptC {
    private static final int __rs_slot_0 = 0;

    private Element __F32;
    private Element __U8_4;
    private float   mBrightness;


    public BrightnessFilter(RenderScript rs, Resources resources) {
        super(rs, resources, R.raw.brightnessfilter);
        __F32 = Element.F32(rs);
        __U8_4 = Element.U8_4(rs);
    }

    /**
     * The value is passed straight through, with no range check on the Java side.
     */
    public final synchronized void setBrightness(float value) {
        setVar(__rs_slot_0, value);
        mBrightness = value;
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
