/*
 * Feeds a RecyclerView one ImageView per image path. Each cell is made in code with its height set
 * to a third of the available width. The image is loaded by path through ImageLoader. Taps are
 * reported to the listener with the tapped cell's current adapter position.
 */
package pic.photoeditor.collagemaker.Utils.photo_adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import imageloader.ImageLoader;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

/**
 * Grid of the images of one album, three to a row; each cell is a square image built in code.
 */
public class LoadGalleryAdapter extends RecyclerView.Adapter<LoadGalleryAdapter.MyViewHolder> {
    private static final int COLUMNS = 3;
    private final Context context;
    /**
     * Image paths, kept by reference; a null list shows no cells.
     */
    private final List<String> list;
    private final LoadGalleryAdapterListener listener;

    public interface LoadGalleryAdapterListener {
        void onClickItem(View v, int pos);
    }

    public LoadGalleryAdapter(Context context, List<String> list, LoadGalleryAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Before the RecyclerView is laid out its width is 0, so the display width is used
        // instead; for example, 1080 px gives cells 360 px high.
        int width = parent.getWidth() > 0 ? parent.getWidth() : Utils.getDisplaySize(context).width();
        int size = width / COLUMNS;
        int padding = (int) Utils.dpToPx(1, context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(padding, padding, padding, padding);
        // The width comes from the layout manager; only the height is fixed here, so cells come
        // out square when the row holds COLUMNS cells.
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new MyViewHolder(image);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ImageLoader.with(context).load(list.get(position)).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time rather than captured from position, so a cell that moved after
                // binding reports where it is now; NO_POSITION, seen while a cell is being removed
                // or data changes are pending, is dropped.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onClickItem(view, pos);
                }
            }
        });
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
