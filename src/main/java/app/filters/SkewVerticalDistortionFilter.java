/*
 * Wraps the skewverticaldistortionfilter raw script. setSkew writes float slot 0, setInputMap
 * binds an allocation at slot 1, and runKernel calls invokable 0 with the script, input and output
 * handles. Each setter keeps a Java copy under the instance lock.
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

public final class SkewVerticalDistortionFilter extends ScriptC {
	private Element __F32;
    private Element __ALLOCATION;
    private Element __U8_4;
	
	private float mExportVar_skew;
	private Allocation mExportVar_inputMap;
	
	
	
	public SkewVerticalDistortionFilter(RenderScript rs, Resources resources) {
		super(rs, resources, R.raw.skewverticaldistortionfilter);
		
		this.__F32 = Element.F32(rs);
		this.__ALLOCATION = Element.ALLOCATION(rs);
		this.__U8_4 = Element.U8_4(rs);
	}
	
	
	
	public final synchronized void setSkew(float v) {
		setVar(0, v);
		this.mExportVar_skew = v;
	}
	
	public final synchronized void setInputMap(Allocation v) {
		setVar(1, v);
		this.mExportVar_inputMap = v;
	}

	public final void runKernel(Script script, Allocation input, Allocation output) {
		// Nothing scalar is packed here, so skew and the input map reach the script only as
		// globals and must be set before this call.
		FieldPacker fp = new FieldPacker(96);
        fp.addObj(script);
        fp.addObj(input);
        fp.addObj(output);
        invoke(0, fp);
	}
}
