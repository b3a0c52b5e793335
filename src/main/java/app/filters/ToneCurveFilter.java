/*
 * Wraps the tonecurvefilter raw script. setCurveMap binds an allocation at slot 0, and apply calls
 * invokable 0 with the script, input and output handles. Bind the curve allocation before apply,
 * since the script reads the global at invoke time.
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

public class ToneCurveFilter extends ScriptC {
   private Element __ALLOCATION;
   private Element __U8_4;
   
   private Allocation mExportVar_curveMap;
   
   
   
   public ToneCurveFilter(RenderScript rs, Resources resources) {
		super(rs, resources, R.raw.tonecurvefilter);
		
		this.__ALLOCATION = Element.ALLOCATION(rs);
		this.__U8_4 = Element.U8_4(rs);
	}
   
   
   
   public final synchronized void setCurveMap(Allocation v) {
		setVar(0, v);
		mExportVar_curveMap = v;
	}

	public final void apply(Script script, Allocation input, Allocation output) {
		FieldPacker fp = new FieldPacker(96);
		fp.addObj(script);
		fp.addObj(input);
		fp.addObj(output);
		invoke(0, fp);
	}
}
