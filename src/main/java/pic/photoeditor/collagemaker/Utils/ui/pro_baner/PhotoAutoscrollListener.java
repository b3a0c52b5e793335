package pic.photoeditor.collagemaker.Utils.ui.pro_baner;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;

/**
 * Turns the pager to the next page every few seconds. The timer pauses while the user drags and
 * starts again from the full delay when the pager comes to rest. It stops once the pager has left
 * its window.
 */
public class PhotoAutoscrollListener implements ViewPager.OnPageChangeListener {

    private static final long DELAY = 3000;
    private final ViewPager viewPager;
    private final Runnable nextPageRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ViewCompat.isAttachedToWindow(viewPager)) {
                return;
            }
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            viewPager.postDelayed(this, DELAY);
        }
    };

    public PhotoAutoscrollListener(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Posted through the view, so before attachment it waits for the pager to be attached.
        viewPager.postDelayed(nextPageRunnable, DELAY);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            viewPager.removeCallbacks(nextPageRunnable);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            viewPager.removeCallbacks(nextPageRunnable);
            viewPager.postDelayed(nextPageRunnable, DELAY);
        }
    }
}
