/*
 * Vertical scroll view that holds a ViewPager with id pager among its descendants. It declines to
 * intercept touches that land on the pager, so the pager receives those gestures and can handle
 * its own swipes. Touches elsewhere go to the normal scroll handling.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import pic.photoeditor.collagemaker.R;

public class PagerScrollView extends ScrollView {

    private ViewPager pager;

    public PagerScrollView( Context context ) {
        super( context );
    }

    public PagerScrollView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public PagerScrollView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    /**
     * The pager is looked up once and cached; the lookup repeats only while it is still null.
     */
    private ViewPager getPager() {
        if( pager == null ) {
            pager = (ViewPager)findViewById( R.id.pager );
        }
        return pager;
    }

    /**
     * Builds the pager's rectangle in this view's coordinates from its summed top offset. The
     * right edge is the pager's own right, and the height is the pager's bottom value.
     */
    private boolean isContains( MotionEvent ev, View view ) {
        int x = viewGetTop( view );
        Rect r = new Rect( 0, x, view.getRight() - 0, x + view.getBottom() );
        return r.contains( (int)ev.getX(), (int)ev.getY() );
    }

    /**
     * Adds up the top offsets of the view and of each ancestor until it reaches this scroll view.
     * The view must therefore be a descendant of this one, because the loop stops only on reaching
     * it.
     */
    private int viewGetTop( View view ) {
        int result = view.getTop();
        ViewParent parent = view.getParent();
        while( parent != this ) {
            view = (View)parent;
            result += view.getTop();
            parent = view.getParent();
        }
        return result;
    }

    /**
     * If the lookup or the hit test throws, the default interception decides. If that also throws,
     * the event is not intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev ) {

        try {
            return isContains( ev, getPager() ) ? false : super.onInterceptTouchEvent( ev );
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                return super.onInterceptTouchEvent( ev );
            } catch (Throwable e1) {
                e1.printStackTrace();
                return false;
            }
        }
    }
}
