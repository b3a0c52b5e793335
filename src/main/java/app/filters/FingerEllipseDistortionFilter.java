/*
 * Wraps a RenderScript script loaded from a raw resource: setters write its exported globals, and
 * apply runs its invokable at index 0. Callers set the four float slots (0 to 3) and the
 * allocation slot (4) before apply, since the script reads those globals when it is invoked.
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

public class FingerEllipseDistortionFilter extends ScriptC {
   private Element __F32;
   private Element __ALLOCATION;
   private Element __U8_4;
   
   private float mExportVar_radius;
   private float mExportVar_centerX;
   private float mExportVar_centerY;
   private float mExportVar_amount;
   private Allocation mExportVar_inputMap;
   
   
   
   public FingerEllipseDistortionFilter(RenderScript rs, Resources resources) {
		super(rs, resources, R.raw.fingerellipsedistortionfilter);
		
		this.__F32 = Element.F32(rs);
		this.__ALLOCATION = Element.ALLOCATION(rs);
		this.__U8_4 = Element.U8_4(rs);
	}
   
   
   
   /**
    * Each setter writes the script global first and then the Java-side copy, under the instance
    * lock, so two setters on one filter cannot interleave.
    */
   public final synchronized void setRadius(float v) {
		setVar(0, v);
		this.mExportVar_radius = v;
	}
   
   public final synchronized void setCenterX(float v) {
		setVar(1, v);
		this.mExportVar_centerX = v;
	}
   
   public final synchronized void setCenterY(float v) {
		setVar(2, v);
		this.mExportVar_centerY = v;
	}
   
   public final synchronized void setStrength(float v) {
		setVar(3, v);
		this.mExportVar_amount = v;
	}
   
   public final synchronized void setInputAllocation(Allocation v) {
		setVar(4, v);
		this.mExportVar_inputMap = v;
	}

	public final void apply(Script script, Allocation input, Allocation output) {
		// Handles go in as script, then input, then output; the invokable reads them by position,
		// so this order must not change.
		FieldPacker fp = new FieldPacker(96);
		fp.addObj(script);
		fp.addObj(input);
		fp.addObj(output);
		invoke(0, fp);
	}
}
