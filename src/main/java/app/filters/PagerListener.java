package app.filters;

import android.support.v4.view.ViewPager;

/**
 * A {@link ViewPager.OnPageChangeListener} with its three callbacks:
 * <ul>
 * <li>{@link ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)}</li>
 * <li>{@link ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)}</li>
 * <li>{@link ViewPager.OnPageChangeListener#onPageSelected(int)}</li>
 * </ul>
 */
public interface PagerListener extends ViewPager.OnPageChangeListener {
}
