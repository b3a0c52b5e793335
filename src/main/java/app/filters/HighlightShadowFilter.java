/*
 * Wraps the hightlightshadowfilter raw script. Three float globals go to slots 0 to 2 and an
 * allocation to slot 3, each through a synchronized setter that keeps a Java copy. runKernel then
 * invokes entry 0 with the script, input and output handles.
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

public final class HighlightShadowFilter extends ScriptC {
	private Element __F32;
    private Element __ALLOCATION;
    private Element __U8_4;
	
	private float mExportVar_shadows;
	private float mExportVar_highlights;
	private float mExportVar_radius;
	private Allocation mExportVar_inputMap;
	
	
	
	public HighlightShadowFilter(RenderScript rs, Resources resources) {
		super(rs, resources, R.raw.hightlightshadowfilter);
		
		this.__F32 = Element.F32(rs);
		this.__ALLOCATION = Element.ALLOCATION(rs);
		this.__U8_4 = Element.U8_4(rs);
	}
	
	
	
	public final synchronized void setShadows(float v) {
		setVar(0, v);
		this.mExportVar_shadows = v;
	}
	
	public final synchronized void setHighlights(float v) {
		setVar(1, v);
		this.mExportVar_highlights = v;
	}
	
	/**
	 * Radius is a float at slot 2 here, sent alongside the shadows and highlights values.
	 */
	public final synchronized void setRadius(float v) {
		setVar(2, v);
		this.mExportVar_radius = v;
	}
	
	public final synchronized void setInputMap(Allocation v) {
		setVar(3, v);
		this.mExportVar_inputMap = v;
	}

	public final void runKernel(Script script, Allocation input, Allocation output) {
		// The packer is given 96 bytes of room for the three handles, and addObj appends each one
		// in turn.
		FieldPacker fp = new FieldPacker(96);
        fp.addObj(script);
        fp.addObj(input);
        fp.addObj(output);
        invoke(0, fp);
	}
}
