/*
 * Builds each album row in code: a vertical LinearLayout holding a square ImageView over a
 * single-line TextView. Binding sets the name text, loads the image by path through ImageLoader
 * and sets a click listener that reports the row's current adapter position. Rows wrap their
 * content in width, so the image size chosen in onCreateViewHolder decides how wide each album
 * appears in the strip.
 */
package pic.photoeditor.collagemaker.Utils.photo_adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import imageloader.ImageLoader;

import pic.photoeditor.collagemaker.Utils.photo_models.Data;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

/**
 * Horizontal strip of albums: each row shows one image of the album (Data.title, a file path)
 * over the album name (Data.description). The rows are built in code and fill the strip's height.
 */
public class LoadPicAdapter extends RecyclerView.Adapter<LoadPicAdapter.MyViewHolder> {
    private final Context context;
    /**
     * Kept by reference; a null list shows no rows.
     */
    private final List<Data> list;
    private final LoadDataAdapterListener listener;

    public interface LoadDataAdapterListener {
        void onClickItem(View v, int pos);
    }

    public LoadPicAdapter(Context context, List<Data> list, LoadDataAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = (int) Utils.dpToPx(4, context);
        // Images are square, as wide as the strip is high minus room for the name.
        int size = parent.getHeight() > 0 ? parent.getHeight() - (int) Utils.dpToPx(28, context) : (int) Utils.dpToPx(80, context);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        row.setPadding(padding, padding, padding, padding);
        // WRAP_CONTENT width makes the row as wide as the image plus padding; MATCH_PARENT height
        // fills the strip whose height the image size was taken from.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // For example, a strip 300 px high, with 28 dp worth 84 px, gives a 216 x 216 px image;
        // before layout the height is 0 and 80 dp is used.
        row.addView(image, new LinearLayout.LayoutParams(size, size));

        TextView name = new TextView(context);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER);
        // The value is in sp, the unit setTextSize(float) uses.
        name.setTextSize(12);
        // Caps the name at the image's width; with single line and END ellipsis, a longer name is
        // cut short with an ellipsis instead of widening the row.
        name.setMaxWidth(size);
        row.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(row, image, name);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Data data = list.get(position);
        holder.name.setText(data.description);
        ImageLoader.with(context).load(data.title).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on tap rather than at bind time, so a moved row reports its current place;
                // NO_POSITION is dropped.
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
        final TextView name;

        public MyViewHolder(View view, ImageView image, TextView name) {
            super(view);
            this.image = image;
            this.name = name;
        }
    }
}
