/*
 * Wraps the sharpfilter raw script. setInputImage binds an allocation at slot 0 and setKernel
 * packs a 3x3 matrix into slot 1. runKernel then calls invokable 0 with the script, input and
 * output handles.
 */
package app.filters;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Matrix3f;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

import pic.photoeditor.collagemaker.R;

public class SharpFilter extends ScriptC {
    private Element __ALLOCATION;
    private Element __U8_4;
	
	private Allocation inputImage;
	private Matrix3f colorMatrix;
	
	
	public SharpFilter(RenderScript rs, Resources resources) {
        super(rs, resources, R.raw.sharpfilter);
        this.__ALLOCATION = Element.ALLOCATION(rs);
        this.__U8_4 = Element.U8_4(rs);
    }
	
	
	public final synchronized void setInputImage(Allocation v) {
        setVar(0, v);
        this.inputImage = v;
    }
	
	public final synchronized void setKernel(Matrix3f v) {
        this.colorMatrix = v;
        // 36 bytes fit the matrix exactly: 9 floats of 4 bytes each, added by addMatrix in its
        // stored order.
        FieldPacker fp = new FieldPacker(36);
        fp.addMatrix(v);
        setVar(1, fp);
    }
	
	public void runKernel(Script script, Allocation input, Allocation output) {
        FieldPacker fp = new FieldPacker(96);
        fp.addObj(script);
        fp.addObj(input);
        fp.addObj(output);
        invoke(0, fp);
    }
}
