/*
 * Edit that applies a chain of localized distortions, each described by a FilterItem, meaning a
 * filter name plus four float parameters. applyWithOOM first runs the chain as RenderScript
 * stages; if RenderScript throws RSRuntimeException, the exception is passed to logRsException and
 * the same chain is rebuilt as GPUImage filters. The context is transient, so setContext must be
 * called after deserialization before apply. Progress weight equals the number of items.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import app.filters.FilterStage;
import app.filters.FloatMatrixFilter;
import app.filters.FloatMatrixFilterB;
import app.filters.RangeFilterA;
import app.filters.RangeFilterB;
import app.filters.RangeFilterC;
import app.filters.RangeFilterD;

import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionBotomFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionLeftFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionRightlFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifDistortionTopFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageAnaglifElipsFilter;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageElipsFilter;

public class PhotoFingerShiftAction extends PhotoBaseAction {
    private transient Context context;

    private List<FilterItem> filterItems = new ArrayList<>();

    /**
     * The list is stored as given, not copied, so later changes by the caller affect what apply
     * runs.
     */
    public PhotoFingerShiftAction(List<FilterItem> filterItems, Context context) {
        this.filterItems = filterItems;
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap applyWithOOM(Bitmap bitmap) throws OutOfMemoryError {
        // The RenderScript exception is handled here, so it never reaches the base apply's
        // RSRuntimeException handler while the GPU fallback succeeds.
        try {
            return applayRenderScript(bitmap);
        } catch (RSRuntimeException e) {
            logRsException(context, e);
            return applyGpuImage(bitmap);
        }
    }

    private Bitmap applayRenderScript(Bitmap bitmap) {
        // All stages write into a mutable ARGB_8888 copy, so the input bitmap is only read.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        RenderScript rs = RenderScript.create(context);
        Allocation output2 = null;
        Allocation output3 = null;
        FilterStage filter = null;
        try {
            Allocation input =
                    Allocation.createFromBitmap(rs, result, Allocation.MipmapControl.MIPMAP_NONE,
                            Allocation.USAGE_SCRIPT);
            // Two allocations of the same type form a ping-pong pair: output2 always holds the
            // latest image and output3 is the next stage's target.
            output2 = input;
            Allocation output1 = Allocation.createTyped(rs, input.getType());
            output3 = output1;

            for (FilterItem item : filterItems) {
                filter = item.getFilter(rs, output2, output3, context);
                // Names with no RenderScript stage return null and are skipped without swapping,
                // so the image passes through unchanged.
                if (filter != null) {
                    filter.setFloats(item.points);
                    filter.apply((ScriptC) filter, output2, output3);
                    ((ScriptC) filter).destroy();
                    filter = null;
                    // The swap leaves the stage's output in output2. Example: with two stages, the
                    // first writes input into output1 and the second writes output1 back into
                    // input, so output2 ends as input. With an empty list, output2 is input and
                    // result gets the unchanged pixels.
                    Allocation buff = output2;
                    output2 = output3;
                    output3 = buff;
                }
            }

            output2.copyTo(result);
        } finally {
            // Destroys a stage that threw before its normal destroy, and frees both allocations
            // and the RenderScript context on every path.
            if (filter != null) {
                ((ScriptC) filter).destroy();
            }
            if (output3 != null) {
                output3.destroy();
            }
            if (output2 != null) {
                output2.destroy();
            }
            rs.destroy();
        }

        return result;
    }

    // fallback when RenderScript fails
    protected Bitmap applyGpuImage(Bitmap bitmap) throws OutOfMemoryError {

        List<GPUImageFilter> filters = new ArrayList<>();
        for (FilterItem item : filterItems) {
            GPUImageFilter filter = item.getGPUImageFilter();
            filters.add(new GPUImageFilter());
            filters.add(filter);
        }

        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setFilter(group);

        return mGPUImage.getBitmapWithFilterApplied(bitmap);
    }

    @Override
    public int getProgressWeight() {
        // A null list counts as zero weight rather than throwing.
        if(filterItems == null){
            return 0;
        }
        return filterItems.size();
    }

    /**
     * One distortion step: filterName selects the filter kind, and points carries its four
     * parameters. The defaults are the ellipse kind and four zero parameters.
     */
    public static class FilterItem {

        public static final String FILTER_ANAGLIF_LINE_LEFT = "FILTER_ANAGLIF_LINE_LEFT";
        public static final String FILTER_ANAGLIF_LINE_RIGHT = "FILTER_ANAGLIF_LINE_RIGHT";
        public static final String FILTER_ANAGLIF_LINE_TOP = "FILTER_ANAGLIF_LINE_TOP";
        public static final String FILTER_ANAGLIF_LINE_BOTTOM = "FILTER_ANAGLIF_LINE_BOTTOM";
        public static final String FILTER_ANAGLIF_ELLIPSE = "FILTER_ANAGLIF_ELLIPSE";

        public static final String FILTER_FINGER = "FILTER_FINGER";

        private float[] points = new float[4];
        private String filterName = FILTER_ANAGLIF_ELLIPSE;

        public FilterItem() {
        }

        /**
         * Names are matched ignoring case. The finger kind maps to FloatMatrixFilterB and the
         * ellipse kind to FloatMatrixFilter. The left, right, top and bottom line kinds map to
         * RangeFilterB, RangeFilterC, RangeFilterD and RangeFilterA in that order. The input and
         * output allocations are not used here; the caller passes them to apply.
         */
        public FilterStage getFilter(RenderScript rs, Allocation input, Allocation output, Context context) {
            if (FILTER_FINGER.equalsIgnoreCase(filterName)) {
                return new FloatMatrixFilterB(rs, context.getResources());
            }
            if (FILTER_ANAGLIF_ELLIPSE.equalsIgnoreCase(filterName)) {
                return new FloatMatrixFilter(rs, context.getResources());
            }
            if (FILTER_ANAGLIF_LINE_LEFT.equalsIgnoreCase(filterName)) {
                return new RangeFilterB(rs, context.getResources());
            }
            if (FILTER_ANAGLIF_LINE_RIGHT.equalsIgnoreCase(filterName)) {
                return new RangeFilterC(rs, context.getResources());
            }
            if (FILTER_ANAGLIF_LINE_TOP.equalsIgnoreCase(filterName)) {
                return new RangeFilterD(rs, context.getResources());
            }
            if (FILTER_ANAGLIF_LINE_BOTTOM.equalsIgnoreCase(filterName)) {
                return new RangeFilterA(rs, context.getResources());
            }
            return null;
        }

        /**
         * The array is stored as given; getGPUImageFilter reads indices 0 to 3, so it needs at
         * least four values.
         */
        public void setPoints(float[] points) {
            this.points = points;
        }

        public void setFilterName(String filterName) {
            this.filterName = filterName;
        }

        public FilterItem(float[] points, String filterName) {
            this.points = points;
            this.filterName = filterName;
        }

        /**
         * This mirrors getFilter for the GPU path. The ellipse and finger kinds pass all four
         * values as a position. The line kinds take the area from points 0 and 1, the shift from
         * point 2 and the orthogonal center from point 3. An unknown name yields a plain
         * GPUImageFilter.
         */
        public GPUImageFilter getGPUImageFilter() {

            if (FILTER_ANAGLIF_ELLIPSE.equalsIgnoreCase(filterName)) {
                GPUImageAnaglifElipsFilter filter = new GPUImageAnaglifElipsFilter();
                filter.setPosition(points[0], points[1], points[2], points[3]);
                return filter;
            }
            if (FILTER_FINGER.equalsIgnoreCase(filterName)) {
                GPUImageElipsFilter filter = new GPUImageElipsFilter();
                filter.setPosition(points[0], points[1], points[2], points[3]);
                return filter;
            }
            if (FILTER_ANAGLIF_LINE_LEFT.equalsIgnoreCase(filterName)) {
                GPUImageAnaglifDistortionLeftFilter filter = new GPUImageAnaglifDistortionLeftFilter();
                filter.setArea(points[0], points[1]);
                filter.setShift(points[2]);
                filter.setOrtogonalCenter(points[3]);
                return filter;
            }
            if (FILTER_ANAGLIF_LINE_RIGHT.equalsIgnoreCase(filterName)) {
                GPUImageAnaglifDistortionRightlFilter filter = new GPUImageAnaglifDistortionRightlFilter();
                filter.setArea(points[0], points[1]);
                filter.setShift(points[2]);
                filter.setOrtogonalCenter(points[3]);
                return filter;
            }
            if (FILTER_ANAGLIF_LINE_TOP.equalsIgnoreCase(filterName)) {
                GPUImageAnaglifDistortionTopFilter filter = new GPUImageAnaglifDistortionTopFilter();
                filter.setArea(points[0], points[1]);
                filter.setShift(points[2]);
                filter.setOrtogonalCenter(points[3]);
                return filter;
            }
            if (FILTER_ANAGLIF_LINE_BOTTOM.equalsIgnoreCase(filterName)) {
                GPUImageAnaglifDistortionBotomFilter filter = new GPUImageAnaglifDistortionBotomFilter();
                filter.setArea(points[0], points[1]);
                filter.setShift(points[2]);
                filter.setOrtogonalCenter(points[3]);
                return filter;
            }
            return new GPUImageFilter();
        }
    }
}
