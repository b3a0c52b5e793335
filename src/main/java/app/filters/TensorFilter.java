/*
 * Wraps the tensorfilter raw script. setWindowSize writes an int at slot 0, setInputMap binds an
 * allocation at slot 1, and runKernel calls invokable 0 with the script, input and output handles.
 * Both globals should be set before runKernel, because the script reads them at invoke time.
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

public final class TensorFilter extends ScriptC {
    private Element __I32;
    private Element __ALLOCATION;
    private Element __U8_4;
   
    private Allocation mExportVar_inputMap;
    private int mExportVar_windowSize;
   
   
   
    public TensorFilter(RenderScript rs, Resources resources) {
        super(rs, resources, R.raw.tensorfilter);
      
        this.__I32 = Element.I32(rs);
        this.__ALLOCATION = Element.ALLOCATION(rs);
        this.__U8_4 = Element.U8_4(rs);
	}
   
   

    /**
     * The window size is sent through the int overload of setVar, matching the int field that
     * caches it.
     */
    public final synchronized void setWindowSize(int v) {
        setVar(0, v);
        mExportVar_windowSize = v;
    }
   
    public final synchronized void setInputMap(Allocation v) {
        setVar(1, v);
        mExportVar_inputMap = v;
    }

    public final void runKernel(Script script, Allocation input, Allocation output) {
        FieldPacker fp = new FieldPacker(96);
        fp.addObj(script);
        fp.addObj(input);
        fp.addObj(output);
        invoke(0, fp);
    }
}
