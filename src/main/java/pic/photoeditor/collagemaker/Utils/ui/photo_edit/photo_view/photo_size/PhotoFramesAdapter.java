/*
 * Feeds a RecyclerView with frame thumbnails. Each PhotoFrameItem in the list is bound to an
 * inflated item layout, whose image loads asynchronously from the item's low-resolution uri and
 * whose star shows only on items that are not free. A tap on a row is passed to the registered
 * ClickListener along with the item bound to that row.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import lib.ImageLoader;
import lib.ImageLoadingListenerAdapter;
import lib.ImageOptions;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.WaiterDrawable;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model.PhotoFrameItem;

public class PhotoFramesAdapter extends RecyclerView.Adapter<PhotoFramesAdapter.ViewHolder> {

    /**
     * Starts empty. setItems swaps in the caller's list itself, not a copy, and getItems returns
     * that same list, so changes to it show only after the caller notifies the adapter.
     */
    private List<PhotoFrameItem> items = new ArrayList<>();
    private ClickListener clickListener;

    public PhotoFramesAdapter() {
        super();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<PhotoFrameItem> getItems() {
        return items;
    }

    public void setItems(List<PhotoFrameItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(PhotoFramesAdapter.ViewHolder viewHolder, final int index) {
        final PhotoFrameItem frameItem = items.get(index);
        viewHolder.bindView(frameItem);
        // A new listener is attached on every bind, so a click reports the item bound now rather
        // than one from an earlier recycle. The listener field is read at click time, so a
        // listener set later still applies, and a null listener ignores the tap.
        viewHolder.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(frameItem);
                }
            }
        });
    }

    @Override
    public PhotoFramesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_edit_size_frame_item, parent, false);
        return new PhotoFramesAdapter.ViewHolder(v);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static interface ClickListener {
        public void onClick(PhotoFrameItem frameItem);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View paidStar;
        private final View baseView;

        public ViewHolder(View v) {
            super(v);
            baseView = v;
            imageView = (ImageView) v.findViewById(R.id.imageView);
            paidStar = v.findViewById(R.id.paidStar);
        }

        public void bindView(PhotoFrameItem frameItem) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            String uriLow = frameItem.getUriLow();
            ImageOptions.Builder builder = new ImageOptions.Builder();
            // Thumbnails are cached on disk but not in memory, and the waiter drawable shows while
            // each one loads.
            builder.cacheOnDisk = true;
            builder.cacheInMemory = false;
            builder.loadingDrawable = new WaiterDrawable(imageView.getResources().getDrawable(R.drawable.shop_item_waiter), null);
            imageLoader.displayImage(uriLow, imageView, builder.build(), new ImageLoadingFailListener(frameItem));
            // GONE rather than INVISIBLE, so free items take up no layout space for the star.
            paidStar.setVisibility(frameItem.isFree() ? View.GONE : View.VISIBLE);
        }

        public View getBaseView() {
            return baseView;
        }
    }

    /**
     * Listener passed to each thumbnail load; it holds the frame item that the load is for.
     */
    static class ImageLoadingFailListener extends ImageLoadingListenerAdapter {
        private PhotoFrameItem frameItem;

        public ImageLoadingFailListener(PhotoFrameItem item) {
            frameItem = item;
        }
    }

}
