package pic.photoeditor.collagemaker.Utils.ui.pro_baner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import pic.viewpagerindicator.IconPageIndicator;

/**
 * Page icons for the endless banner pager: one icon per image, and the pager position wraps
 * onto them, so position 7 with 3 images selects icon 1.
 */
public class PhotoIconPageIndicator extends IconPageIndicator {

    private int iconCount;

    public PhotoIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getIconCount(PagerAdapter adapter) {
        if (adapter instanceof PhotoProBannerAdapter) {
            iconCount = ((PhotoProBannerAdapter) adapter).getImages().size();
        } else {
            iconCount = adapter.getCount();
        }
        return iconCount;
    }

    @Override
    protected int getIconIndex(int position) {
        return iconCount > 0 ? position % iconCount : position;
    }
}
