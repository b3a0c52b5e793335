/*
 * Wraps the tensorfilter_sub raw script and offers one synchronized setter, which binds an
 * allocation at script slot 1 and keeps a Java copy of the reference. No method here runs the
 * script.
 */
package app.filters;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

import pic.photoeditor.collagemaker.R;

public final class TensorFilterSub extends ScriptC {
    private Element __I32;
    private Element __ALLOCATION;
    private Element __U8_4;
   
    private Allocation mExportVar_inputMap;
   
   
   
    public TensorFilterSub(RenderScript rs, Resources resources) {
        super(rs, resources, R.raw.tensorfilter_sub);
        this.__I32 = Element.I32(rs);
        this.__ALLOCATION = Element.ALLOCATION(rs);
        this.__U8_4 = Element.U8_4(rs);
	}
   
   

    public final synchronized void setInputMap(Allocation v) {
        setVar(1, v);
        mExportVar_inputMap = v;
    }

}
