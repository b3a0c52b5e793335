package lib;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

import pic.photoeditor.collagemaker.R;

/**
 * Binding for anaglyphfilter. Distortion, the horizontal shift between the red and the cyan
 * samples, is slot 0. prepare is exported function 1 and works out the script's offsets from it;
 * the kernel is exported function 0.
 */
public final class AnaglyphFilter extends ScriptC {
	private Element __F32;
	private Element __U8_4;

	private float mExportVar_distortion;



	public AnaglyphFilter(RenderScript rs, Resources resources) {
		super(rs, resources, R.raw.anaglyphfilter);

		this.__F32 = Element.F32(rs);
		this.__U8_4 = Element.U8_4(rs);
	}



	public final synchronized void setDistortion(float v) {
		setVar(0, v);
		this.mExportVar_distortion = v;
	}

	/**
	 * Has to run after setDistortion and before runKernel.
	 */
	public final void prepare() {
		invoke(1);
	}

	/**
	 * Passes script, input and output, in this order, to exported function 0.
	 */
	public final void runKernel(Script script, Allocation input, Allocation output) {
		FieldPacker fp = new FieldPacker(96);
		fp.addObj(script);
		fp.addObj(input);
		fp.addObj(output);
		invoke(0, fp);
	}
}
