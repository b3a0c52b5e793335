/*
 * Wraps the whitetoothfilter raw script. setStrength writes float slot 0 and keeps a Java copy,
 * and runKernel calls invokable 0 with the script, input and output handles.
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

public final class WhiteToothFilter extends ScriptC {
	private Element __F32;
    private Element __U8_4;
	
	private float mExportVar_strength;
	
	
	
	public WhiteToothFilter(RenderScript rs, Resources resources) {
		super(rs, resources, R.raw.whitetoothfilter);
		
		this.__F32 = Element.F32(rs);
		this.__U8_4 = Element.U8_4(rs);
	}
	
	
	
	public final synchronized void setStrength(float v) {
		setVar(0, v);
		this.mExportVar_strength = v;
	}

	/**
	 * Strength reaches the script as a global, not in this pack, so set it before this call.
	 */
	public final void runKernel(Script script, Allocation input, Allocation output) {
		FieldPacker fp = new FieldPacker(96);
        fp.addObj(script);
        fp.addObj(input);
        fp.addObj(output);
        invoke(0, fp);
	}
}
