/*
 * Wraps the fisheyedistortionfilter raw script. Two float globals at slots 0 and 1 and an
 * allocation at slot 2 are set through synchronized setters. runKernel then calls invokable 0 with
 * the script, input and output handles. Run the setters first, since the script reads its globals
 * at invoke time.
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

public class FisheyeDistortionFilter extends ScriptC {
   private Element __F32;
   private Element __ALLOCATION;
   private Element __U8_4;
   
   private float mExportVar_radius;
   private float mExportVar_strength;
   private Allocation mExportVar_inputMap;
   
   
   
   public FisheyeDistortionFilter(RenderScript rs, Resources resources) {
		super(rs, resources, R.raw.fisheyedistortionfilter);
		
		this.__F32 = Element.F32(rs);
		this.__ALLOCATION = Element.ALLOCATION(rs);
		this.__U8_4 = Element.U8_4(rs);
	}
   
   
   
   public final synchronized void setRadius(float v) {
		setVar(0, v);
		this.mExportVar_radius = v;
	}
   
   public final synchronized void setStrength(float v) {
		setVar(1, v);
		this.mExportVar_strength = v;
	}
   
   /**
    * The allocation is bound at slot 2, after the two floats, and the field keeps a Java reference
    * to the same object.
    */
   public final synchronized void setInputMap(Allocation v) {
		setVar(2, v);
		this.mExportVar_inputMap = v;
	}

	public final void runKernel(Script script, Allocation input, Allocation output) {
		FieldPacker fp = new FieldPacker(96);
		fp.addObj(script);
		fp.addObj(input);
		fp.addObj(output);
		invoke(0, fp);
	}
}
