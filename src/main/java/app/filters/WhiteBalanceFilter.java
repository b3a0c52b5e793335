/*
 * Wraps the whitebalancefilter raw script. setTemperature writes float slot 0, resetTint writes
 * 0.0 to float slot 1, and runKernel calls invokable 0 with the script, input and output handles.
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

public final class WhiteBalanceFilter extends ScriptC {
	private Element __F32;
    private Element __U8_4;
	
	private float mExportVar_temperature;
	private float mExportVar_tint;
	
	
	
	public WhiteBalanceFilter(RenderScript rs, Resources resources) {
		super(rs, resources, R.raw.whitebalancefilter);
		
		this.__F32 = Element.F32(rs);
		this.__U8_4 = Element.U8_4(rs);
	}
	
	
	
	public final synchronized void setTemperature(float v) {
		setVar(0, v);
		this.mExportVar_temperature = v;
	}
	
	/**
	 * Takes no argument and always writes 0.0f, so tint can only be cleared from here, never set
	 * to another value.
	 */
	public final synchronized void resetTint() {
		setVar(1, 0.0f);
		this.mExportVar_tint = 0.0f;
	}
	

	public final void runKernel(Script script, Allocation input, Allocation output) {
		FieldPacker fp = new FieldPacker(96);
        fp.addObj(script);
        fp.addObj(input);
        fp.addObj(output);
        invoke(0, fp);
	}
}
