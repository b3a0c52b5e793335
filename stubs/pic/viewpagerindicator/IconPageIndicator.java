// Outside code: the icon row of the embedded page indicator (that library is not served as a jar or
// aar), written for the app's calls; the pager's adapter gives the icons through PageIconProvider.
package pic.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.filters.PageIconProvider;
import app.filters.PagerListener;

/**
 * Row of page icons under a ViewPager. The pager's adapter supplies the icons through
 * PageIconProvider; the icon of the current page is selected, so a selector drawable shows it.
 * Page changes are passed on to the listener set with setOnPageChangeListener.
 */
public class IconPageIndicator extends HorizontalScrollView implements PagerListener {

    private final LinearLayout iconsLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        iconsLayout = new LinearLayout(context);
        iconsLayout.setOrientation(LinearLayout.HORIZONTAL);
        iconsLayout.setGravity(Gravity.CENTER);
        addView(iconsLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        updateIcons();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Number of icons for the adapter; one per page here.
     */
    protected int getIconCount(PagerAdapter adapter) {
        return adapter.getCount();
    }

    /**
     * Icon index of a pager position; the same index here.
     */
    protected int getIconIndex(int position) {
        return position;
    }

    private void updateIcons() {
        iconsLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (!(adapter instanceof PageIconProvider)) {
            return;
        }
        PageIconProvider provider = (PageIconProvider) adapter;
        int count = getIconCount(adapter);
        for (int i = 0; i < count; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(provider.getIconResId(i));
            iconsLayout.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setCurrentItem(viewPager.getCurrentItem());
        requestLayout();
    }

    private void setCurrentItem(int position) {
        int selected = getIconIndex(position);
        for (int i = 0; i < iconsLayout.getChildCount(); i++) {
            iconsLayout.getChildAt(i).setSelected(i == selected);
        }
        // Keeps the selected icon in view when the row is wider than the indicator.
        if (selected >= 0 && selected < iconsLayout.getChildCount()) {
            View icon = iconsLayout.getChildAt(selected);
            smoothScrollTo(icon.getLeft() - (getWidth() - icon.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
