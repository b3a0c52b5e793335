/*
 * Lays out exactly two children, stacked top to bottom: child 0 is the main view and child 1 is
 * the tools view below it. The main view gets whatever height the tools do not use, but never more
 * than the shorter display side and never less than 54dp. When the main view is capped, the tools
 * view takes the extra height. onMeasure makes the group at least the display height minus the
 * status bar, and taller when the tools plus the 54dp minimum need more room.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoFrameLayoutMaxSize extends ViewGroup {
    /**
     * Static, so every instance shares it; the latest init call sets it to the shorter display
     * side.
     */
    private static int maxHeight = -1;

    public PhotoFrameLayoutMaxSize(Context context) {
        super(context);
        init();
    }

    public PhotoFrameLayoutMaxSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoFrameLayoutMaxSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        final Rect size = Utils.getDisplaySize(getContext());
        Math.max(size.height(), size.width());
        final int min = Math.min(size.height(), size.width());
        maxHeight = min;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View mainView = getChildAt(0);
        final View toolsView = getChildAt(1);
        int toolsHeight = toolsView.getMeasuredHeight();
        final int height = getHeight();
        int mainHeight = height - toolsHeight;

        // The main view never grows beyond the shorter display side
        if (mainHeight > maxHeight) {
            mainHeight = maxHeight;
            toolsHeight = height - mainHeight;
        }

        final int minMainHeight = (int) Utils.dpToPx(54, getContext());

        if (mainHeight < minMainHeight) {
            // Raising main here does not shrink tools, so in a very short group the tools view can
            // extend past the bottom edge.
            mainHeight = minMainHeight;
        }

        final int wSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        mainView.measure(wSpec, MeasureSpec.makeMeasureSpec(mainHeight, MeasureSpec.EXACTLY));
        toolsView.measure(wSpec, MeasureSpec.makeMeasureSpec(toolsHeight, MeasureSpec.EXACTLY));
        int dy = 0;
        // dy is advanced inside the call, so the tools view starts right where the main view ends.
        mainView.layout(0, dy, getWidth(), dy += mainHeight);
        toolsView.layout(0, dy, getWidth(), dy + toolsHeight);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Rect size = Utils.getDisplaySize(getContext());
        int minHeight = (size.height() - Utils.getStatusBarHeight(getContext()));
        setMinimumHeight(minHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final View mainView = getChildAt(0);
        final View toolsView = getChildAt(1);
        // Each child is measured at full display width with no height limit, giving its natural
        // height for the check below.
        final int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int wSpec = MeasureSpec.makeMeasureSpec(size.width(), MeasureSpec.EXACTLY);
        mainView.measure(wSpec, hSpec);
        toolsView.measure(wSpec, hSpec);
        final int minToolsHeight = (int) Utils.dpToPx(54, getContext()) + toolsView.getMeasuredHeight();

        // Only when 54dp plus the natural tools height is more than the screen-based minimum is
        // the measured size replaced; otherwise the size from super.onMeasure stands.
        if (minToolsHeight > minHeight) {
            setMeasuredDimension(
                    MeasureSpec.makeMeasureSpec(size.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(minToolsHeight, MeasureSpec.EXACTLY));
        }
    }
}
