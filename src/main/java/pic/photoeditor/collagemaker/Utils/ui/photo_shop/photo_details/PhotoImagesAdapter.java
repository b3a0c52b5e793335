/*
 * Feeds a ViewPager with one page per image pair of a filter pack. Each page shows the pair's
 * "before" image, and its check button swaps in the "after" image for half a second. Pages that
 * inflate as PhotoViewItem are tracked in views and tagged with their pair, and index-based
 * methods find a page by matching that tag by identity. Pages that are not live, or are not
 * PhotoViewItem, cannot be found that way, so those methods return null or do nothing. onDestroy
 * and onClearImages release the images held by the tracked pages.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import app.filters.PageIconProvider;
import app.filters.ja;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.FilterPacks;

public class PhotoImagesAdapter extends PagerAdapter implements PageIconProvider {

    private List<FilterPacks.ImagePair> images = new ArrayList<>();
    private List<PhotoViewItem> views = new ArrayList<>();
    /**
     * Only read and cleared here; it is walked alongside views during cleanup.
     */
    private List<PhotoViewItem> destroed = new ArrayList<>();
    private LayoutInflater inflater;

    private Context context;
    /**
     * Returns null when the page for that index has not been instantiated, or has already been
     * destroyed.
     */
    public View getViewByIndex(int index) {
        return getViewByObject(images.get(index));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = inflater.inflate(R.layout.photo_item_img, container,false);

        ImageView imageView =(ImageView) view.findViewById(R.id.img_custome);
        ImageView img_check=(ImageView) view.findViewById(R.id.img_check);
        view.findViewById(R.id.im_process);
        // Tapping the check button shows the "after" image for half a second
        img_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ja.a_4(context)
                        .a(images.get(position).getAfter())
                        .a(imageView);
                img_check.setBackgroundResource(R.color.shop_button_bg_blue);
                // The Handler is bound to the thread that runs the click, which is the UI thread,
                // so the revert after 500 ms also runs there. A second tap within that time starts
                // another revert timer.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ja.a_4(context)
                                .a(images.get(position).getBefore())
                                .a(imageView);
                        img_check.setBackgroundResource(0);
                    }
                },500);

            }
        });
        ja.a_4(context)
                .a(images.get(position).getBefore())
                .a(imageView);
        view.setTag(images.get(position));
        if (view instanceof PhotoViewItem) {
            views.add((PhotoViewItem) view);
        }
        // Index 0 places the new page under views that are already attached.
        container.addView(view,0);


        
        return view;
    }

    public PhotoImagesAdapter(Context context) {
        this.context = context;
    }
    private View getViewByObject(Object pair) {
        for (View view : views) {
            // Matching uses reference equality, so only the exact pair object stored as the tag
            // will match, not an equal copy.
            if (view.getTag() == pair) {
                return view;
            }
        }
        return null;
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.shop_details_pager;
    }

    /**
     * Copies the given pairs into the adapter's own list, so later changes to the caller's list
     * are not seen.
     */
    public PhotoImagesAdapter(List<FilterPacks.ImagePair> images,Context context) {
        this.context=context;
        this.inflater = LayoutInflater.from(context);
        this.images.addAll(images);
        this.context = context;

    }

    public List<FilterPacks.ImagePair> getImages() {
        return images;
    }

    /**
     * Replaces the contents in place, so the list object returned by getImages stays the same one.
     */
    public void setImages(List<FilterPacks.ImagePair> images) {
        this.images.clear();
        this.images.addAll(images);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

    @Override
    public int getCount() {
        return this.images.size();
    }


    /**
     * Recycles and unlinks every tracked page and then empties both lists; afterwards no page can
     * be found by index until pages are instantiated again.
     */
    public void onDestroy() {
        if (null != destroed) {
            for (PhotoViewItem item : destroed) {
                if (null != item) {
                    item.recycleImages();
                    item.removeLinks();
                }
            }
            destroed.clear();
        }

        if (null != views) {
            for (PhotoViewItem item : views) {
                if (null != item) {
                    item.recycleImages();
                    item.removeLinks();
                }
            }
            views.clear();
        }
    }

    /**
     * Frees the images of every tracked page except the one now on screen at currentIndex, so the
     * visible page keeps its bitmaps.
     */
    public void onClearImages(int currentIndex) {
        View selectedView = getViewByIndex(currentIndex);

        if (null != destroed) {
            for (PhotoViewItem item : destroed) {
                if (null != item) {
                    if (selectedView != item) {
                        item.recycleImages();
                        item.removeLinks();
                    }
                }
            }
        }

        if (null != views) {
            for (PhotoViewItem item : views) {
                if (null != item) {
                    if (selectedView != item) {
                        item.recycleImages();
                        item.removeLinks();
                    }
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        // Dropping the page from views keeps getViewByIndex from returning a view that is no
        // longer attached.
        container.removeView((View) object);
        views.remove(object);
    }

    public void updateView(int index) {
        // The bounds check guards the images lookup; a valid index whose page is not live still
        // yields null, and the instanceof test skips it.
        if (index >= 0 && index < getCount()) {
            View viewByIndex = getViewByIndex(index);
            if (viewByIndex instanceof PhotoViewItem) {
                ((PhotoViewItem) viewByIndex).setImagePair((FilterPacks.ImagePair) viewByIndex.getTag());
            }
        }
    }

    /**
     * A missing page or a view that is not a PhotoViewItem throws inside the try; the error is
     * printed and nothing is set.
     */
    public void setImageAfter(int index, Drawable drawable) {
        try {
            ((PhotoViewItem) getViewByIndex(index)).getImageAfter().setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the page is not live or has the wrong type, so callers must allow for
     * null.
     */
    public Drawable getImageAfter(int index) {
        try {
            return ((PhotoViewItem) getViewByIndex(index)).getImageAfter().getDrawable();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void deselectAll() {
        for (PhotoViewItem imageView : views) {
            imageView.hideOriginal();
        }
    }
}
