/*
 * Feeds a RecyclerView one square ImageView per path, each loaded through ImageLoader. There is no
 * tap handling. The slot size is worked out once per created cell from the parent's size at that
 * moment.
 */
package pic.photoeditor.collagemaker.Utils.photo_adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import imageloader.ImageLoader;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

/**
 * Strip of the images picked so far. The strip width less 20 px is split into six square slots,
 * as the gallery screen measures it; before layout the strip height is used.
 */
public class LoadHorizontallGalleryAdapter extends RecyclerView.Adapter<LoadHorizontallGalleryAdapter.MyViewHolder> {
    private final Context context;
    /**
     * Kept by reference, so changes show only after the owner notifies the adapter; a null list
     * shows no cells.
     */
    private final ArrayList<String> list;

    public LoadHorizontallGalleryAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (parent.getWidth() - 20) / 6;
        // Before layout the width is 0, and (0 - 20) / 6 is -3 in integer division, so the strip's
        // height is tried, then 64 dp. After layout, for example, 1080 px gives (1080 - 20) / 6 =
        // 176 px slots.
        if (size <= 0) {
            size = parent.getHeight() > 0 ? parent.getHeight() : (int) Utils.dpToPx(64, context);
        }
        int padding = (int) Utils.dpToPx(2, context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(padding, padding, padding, padding);
        // Setting width and height to the same size makes each cell square.
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new MyViewHolder(image);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ImageLoader.with(context).load(list.get(position)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        public MyViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
