/*
 * Wraps the rgb2lab raw script, which has no setters here. runKernel just packs the script, input
 * and output handles, in that order, and calls invokable 0.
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

public final class Rgb2LabFilter extends ScriptC {
    private Element __U8_4;
   
   
   
   
   public Rgb2LabFilter(RenderScript rs, Resources resources) {
		super(rs, resources, R.raw.rgb2lab);
		this.__U8_4 = Element.U8_4(rs);
   }
   
   

   public final void runKernel(Script script, Allocation input, Allocation output) {
      // The invokable reads the packed handles by position, so the order matters.
      FieldPacker fp = new FieldPacker(96);
      fp.addObj(script);
      fp.addObj(input);
      fp.addObj(output);
      invoke(0, fp);
   }
}
