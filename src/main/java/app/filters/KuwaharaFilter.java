/*
 * Wraps the kuwahara raw script. setInputMap binds an allocation at slot 0 and setRadius writes an
 * int at slot 2. runKernel then invokes entry 0 with the script, input and output handles. Both
 * setters are synchronized and keep a Java copy of what they sent.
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

public final class KuwaharaFilter extends ScriptC {
	private Element __ALLOCATION;
    private Element __F32_2;
    private Element __I32;
    private Element __U8_4;
	
	private Allocation mExportVar_inputMap;
	private int mExportVar_radius;
	
	
	
	public KuwaharaFilter(RenderScript rs, Resources resources) {
		super(rs, resources, R.raw.kuwahara);
		
		this.__ALLOCATION = Element.ALLOCATION(rs);
		this.__F32_2 = Element.F32_2(rs);
		this.__I32 = Element.I32(rs);
		this.__U8_4 = Element.U8_4(rs);
	}
	
	
	
	public final synchronized void setInputMap(Allocation v) {
		setVar(0, v);
		this.mExportVar_inputMap = v;
	}
	
	/**
	 * Radius is an int and uses slot 2; slot numbers follow the script's exported globals, not the
	 * order of these setters.
	 */
	public final synchronized void setRadius(int v) {
		setVar(2, v);
		this.mExportVar_radius = v;
	}

	public final void runKernel(Script script, Allocation input, Allocation output) {
		FieldPacker fp = new FieldPacker(96);
        fp.addObj(script);
        fp.addObj(input);
        fp.addObj(output);
        invoke(0, fp);
	}
}
