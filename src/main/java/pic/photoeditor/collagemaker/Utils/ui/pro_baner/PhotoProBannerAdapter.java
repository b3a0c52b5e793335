/*
 * Supplies pages for a ViewPager that looks endless: getCount reports Integer.MAX_VALUE and
 * instantiateItem maps each position to an image by modulo. Each page is an ImageView that
 * ImageLoader fills from the local file URI given by the application's PhotoProImagesCacher,
 * scaled to the display size. Views removed in destroyItem go into a pool and are handed out again
 * before any new one is created. setImages must receive a non-empty list before pages are built,
 * because the modulo divides by its size.
 */
package pic.photoeditor.collagemaker.Utils.ui.pro_baner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import app.filters.DisplayOptions;
import app.filters.ImageLoader;
import app.filters.PageIconProvider;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.PhotoBaseApplication;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.ImageViewAwareCenter;

public class PhotoProBannerAdapter extends PagerAdapter implements PageIconProvider {
    private Context context;
    private List<String> images;
    /**
     * Every ImageView ever created is added here; pooled ones are also kept in unUsed.
     */
    private List<ImageView> allView = new ArrayList<ImageView>();
    /**
     * Pool of views that have left the container and are ready for the next page.
     */
    private List<ImageView> unUsed;
    private DisplayOptions displayOptions;

    public PhotoProBannerAdapter(Context context) {
        DisplayOptions.Builder displayBuilder = new DisplayOptions.Builder();

        displayBuilder.cacheInMemory = true;
        displayBuilder.cacheOnDisk = true;
        // A white drawable shows while a page's image loads, which also covers a reused view's old
        // picture.
        displayBuilder.imageOnLoading = new ColorDrawable(Color.WHITE);
        displayBuilder.extraTag = "initialLoadCollage";
        displayOptions = displayBuilder.build();

        images = new ArrayList<String>();
        unUsed = new ArrayList<ImageView>();
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView image = (ImageView) object;
        container.removeView(image);
        unUsed.add(image);
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its ImageView, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, with 4 images, position 1073741821 gives index 1.
        int num = position % images.size();
        String image = images.get(num);
        ImageView imageView = getImageViewUnSued();

        // The remote URL is turned into a file URI under the cache folder, so pages read from disk
        // rather than the network.
        String cacheImage = PhotoBaseApplication.getInstance().getProImagesCacher().getImageCacheUri(image);

        Rect size = Utils.getDisplaySize(context);
        ImageLoader.getInstance().displayImage(cacheImage,
                new ImageViewAwareCenter(imageView, size.width(),size.height()),
                displayOptions);

        container.addView(imageView);
        return imageView;
    }

    private ImageView getImageViewUnSued() {
        // Reuses the first pooled view; only new views get CENTER_CROP set, and reused ones keep
        // it.
        if (unUsed.size() > 0) {
            ImageView view = unUsed.get(0);
            unUsed.remove(0);
            return view;
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            allView.add(imageView);
            return imageView;
        }
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.pro_pager_indicator;
    }
}
