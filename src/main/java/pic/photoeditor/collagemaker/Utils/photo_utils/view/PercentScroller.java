/*
 * Horizontal ruler slider: one child view, three times as wide as the scroller, draws labelled
 * major ticks and short minor ticks. Scrolling maps the offset to a percent between 0 and 1, which
 * is stored and passed to an optional listener. The scroller's width and height are captured
 * during measurement and shared with the child's drawing. The ruler starts half a scroller width
 * in from the child's left edge, so the point under the scroller's center always matches the
 * percent. The tick count, the label step and the choice of labels starting at zero or centered on
 * zero are read on every draw.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PercentScroller extends HorizontalScrollView {

    /**
     * Receives the percent on each scroll change, as a value from 0 to 1.
     */
    public interface Listener {

        void onPercentChanged( double percent );
    }

    /**
     * Ruler drawn across the whole oversized child. It reads the enclosing scroller's measured
     * sizes and label settings.
     */
    class CentralView extends View {

        private static final int COUNT_SUB_ITEMS = 5;
        private static final int STROKE_WIDTH_LARGE = 2;
        private static final int STROKE_WIDTH_SHORT = 1;

        private float topMargineLineLarge;
        private float topMargineLineShort;
        private TextPaint paint;
        private Rect bounds = new Rect();

        public CentralView( Context context ) {
            super( context );
            init();
        }

        public CentralView( Context context, AttributeSet attrs ) {
            super( context, attrs );
            init();
        }

        public CentralView( Context context, AttributeSet attrs, int defStyle ) {
            super( context, attrs, defStyle );
            init();
        }

        private void init() {
            paint = new TextPaint();
            topMargineLineLarge = Utils.dpToPx(25, getContext());
            topMargineLineShort = Utils.dpToPx(38, getContext());
        }

        @Override
        protected void onDraw( Canvas canvas ) {
            canvas.save();
            // Padding of half the scroller width on each side leaves a ruler width of twice the
            // scroller width: a 400 px scroller gives a 1200 px child and an 800 px ruler,
            // starting at x 200.
            int padding = widthParent / 2;
            int width = widthChield - padding * 2;
            int height = heightChield;
            canvas.translate( padding, 0 );
            if( width > 0 && height > 0 ) {
                paint.setColor( Color.WHITE );
                for( int i = 0; i <= countItems; i++ ) {
                    // With 16 items on that 800 px ruler, major ticks are spaced 50 px apart, and
                    // there are countItems + 1 of them, including both ends.
                    int x = width * i / countItems;
                    paint.setStrokeWidth(STROKE_WIDTH_LARGE);
                    canvas.drawLine( x, topMargineLineLarge, x, height, paint );
                    paint.setStrokeWidth(STROKE_WIDTH_SHORT);
                    int angleNumber = i;
                    paint.setTextSize(topMargineLineLarge / 2);
                    paint.setColor(parseColor);
                    String angleLabel;
                    // With the default step of 10 and 16 items, labels run 0 to 160 from zero, or
                    // -80 to 80 when centered, where countItems / 2 is integer division.
                    if( isFromZero ) {
                        angleLabel = "" + multiplyIndex * angleNumber;
                    } else {
                        angleLabel = "" + (angleNumber - countItems / 2) * multiplyIndex;
                    }
                    paint.getTextBounds( angleLabel, 0, angleLabel.length(), bounds );
                    // Labels are centered on their tick and sit above the long line's top, drawn
                    // in the gray label color before the color returns to white.
                    canvas.drawText( angleLabel, x - bounds.width() / 2 - 1, topMargineLineLarge - bounds.bottom - topMargineLineLarge / 4, paint );
                    paint.setColor( Color.WHITE);
                    if( i < countItems ) {
                        // Four minor lines divide each gap after every major tick except the last,
                        // 10 px apart in the 50 px example.
                        for( int j = 1; j < COUNT_SUB_ITEMS; j++ ) {
                            int x1 = x + j * width / countItems / COUNT_SUB_ITEMS;
                            canvas.drawLine(x1, topMargineLineShort, x1, height, paint);
                        }
                    }
                }
            }
            canvas.restore();
            super.onDraw( canvas );
        }
    }

    /**
     * The child is this many times the scroller's width, leaving a scroll range of twice the
     * scroller width.
     */
    private static final int CHIELD_WIDTH_SCALE = 3;

    private int countItems = 16;
    private boolean isFromZero = false;

    private int multiplyIndex = 10;
    int parseColor = Color.parseColor("#4F4F4F");

    private CentralView spacer;
    private int widthParent;
    private int widthChield;
    private int heightChield;
    /**
     * Starts at the middle of the ruler.
     */
    private double percent = 0.5;
    private Listener listener;

    public PercentScroller( Context context ) {
        super( context );
        init();
    }

    public PercentScroller( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    public PercentScroller( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        init();
    }

    public double getPercent() {
        return percent;
    }

    private void init() {
        spacer = new CentralView( getContext() );
        addView( spacer );
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
        setHorizontalScrollBarEnabled( false );
        setHorizontalFadingEdgeEnabled( false );
        setFadingEdgeLength( 0 );
    }

    public boolean isFromZero() {
        return isFromZero;
    }

    @Override
    protected void measureChildWithMargins(
            View child,
            int parentWidthMeasureSpec,
            int widthUsed,
            int parentHeightMeasureSpec,
            int heightUsed)
    {
        // Margins and used space are ignored. The child is forced to exactly three times the
        // available width and to the full available height, and these sizes are kept for drawing
        // and for percent math.
        widthParent = MeasureSpec.getSize( parentWidthMeasureSpec );
        widthChield = widthParent * CHIELD_WIDTH_SCALE;
        heightChield = MeasureSpec.getSize( parentHeightMeasureSpec );
        child.measure(MeasureSpec.makeMeasureSpec(widthChield, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightChield, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b ) {
        // The percent is saved before layout because layout can move the scroll position and
        // overwrite it through onScrollChanged. After a size change it is reapplied to the new
        // range.
        double percent = this.percent;
        super.onLayout( changed, l, t, r, b );
        if( changed ) {
            setPercent( percent );
        }
    }

    private void onPercentChanged( double percent ) {
        this.percent = percent;
        if( listener != null ) {
            listener.onPercentChanged( percent );
        }
    }

    @Override
    protected void onScrollChanged( int l, int t, int oldl, int oldt ) {
        super.onScrollChanged( l, t, oldl, oldt );
        // The scroll range equals the ruler width, so the percent is the offset over the range:
        // scroll 400 of 800 gives 0.5, which puts the middle tick under the center. Before
        // measurement the range is 0 and no update is sent.
        int max = widthChield - widthParent;
        if( max > 0 ) {
            onPercentChanged( (double) l * 1.0d / (double) max );
        }
    }

    public void setCountItems( int countItems ) {
        this.countItems = countItems;
    }

    public void setFromZero( boolean fromZero ) {
        isFromZero = fromZero;
    }

    public void setListener( Listener listener ) {
        this.listener = listener;
    }

    public void setMultiplyIndex(int multiplyIndex) {
        this.multiplyIndex = multiplyIndex;
    }

    /**
     * Stores the percent even when the range is still 0, so that onLayout can apply it once sizes
     * are known.
     */
    public void setPercent(double percent) {
        this.percent = percent;
        double p = (double)(widthChield - widthParent);
        int scrollTo = (int)(p * percent);
        scrollTo( scrollTo, 0 );
        // On API 14 and later the scroll position is also set directly.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
            setScrollX( scrollTo );
    }
}
