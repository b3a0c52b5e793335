/*
 * Wraps the hdrfilter raw script. setExposure and setContrast fill float slots 0 and 1, and
 * setDetailMap binds an allocation at slot 2. runKernel then calls invokable 0 with the script,
 * input and output handles, packed in that order. Each setter also records its value in a matching
 * field.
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

public final class HdrFilter extends ScriptC {
	private Element __F32;
    private Element __ALLOCATION;
    private Element __U8_4;
	
	private float mExportVar_exposure;
	private float mExportVar_contrast;
	private Allocation mExportVar_detailMap;
	
	
	
	public HdrFilter(RenderScript rs, Resources resources) {
		super(rs, resources, R.raw.hdrfilter);
		
		this.__F32 = Element.F32(rs);
		this.__ALLOCATION = Element.ALLOCATION(rs);
		this.__U8_4 = Element.U8_4(rs);
	}
	
	
	
	public final synchronized void setExposure(float v) {
		setVar(0, v);
		this.mExportVar_exposure = v;
	}
	
	public final synchronized void setContrast(float v) {
		setVar(1, v);
		this.mExportVar_contrast = v;
	}
	
	/**
	 * Slot 2 holds an allocation, so this call goes through the object overload of setVar rather
	 * than the float one.
	 */
	public final synchronized void setDetailMap(Allocation v) {
		setVar(2, v);
		this.mExportVar_detailMap = v;
	}

	public final void runKernel(Script script, Allocation input, Allocation output) {
		FieldPacker fp = new FieldPacker(96);
        fp.addObj(script);
        fp.addObj(input);
        fp.addObj(output);
        invoke(0, fp);
	}
}
