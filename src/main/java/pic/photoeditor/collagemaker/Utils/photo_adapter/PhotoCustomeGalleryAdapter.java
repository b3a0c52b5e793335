/*
 * Shows a list of image paths in a RecyclerView, one thumbnail per row, and passes row taps to a
 * listener supplied by the caller. Each holder's row layout is chosen from the static flag
 * Utils.gallery_shows at the moment the holder is created, so changing the flag affects only
 * holders created afterwards. onBindViewHolder then loads the path at that position into the
 * holder's img_custome view.
 */
package pic.photoeditor.collagemaker.Utils.photo_adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import imageloader.ImageLoader;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoCustomeGalleryAdapter extends RecyclerView.Adapter<PhotoCustomeGalleryAdapter.MyViewHolder> {
    View view;
    Context context;
    CustomeGalleryAdapterListener listener;
    LayoutInflater inflater;
    /**
     * The adapter keeps the caller's list rather than a copy, so its size is the item count on
     * every call.
     */
    private final ArrayList<String> list;

    public interface CustomeGalleryAdapterListener {
        public void onClick(View v, int position);
    }
    public PhotoCustomeGalleryAdapter(Context context, ArrayList<String> list, CustomeGalleryAdapterListener listener) {
        this.context=context;
        this.list=list;
        this.listener=listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public PhotoCustomeGalleryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // MyViewHolder looks up img_custome in whichever of the two layouts is inflated here.
        if (Utils.gallery_shows){
            view = inflater.inflate(R.layout.photo_item_gallery, parent, false);
        }else{
            view = inflater.inflate(R.layout.photo_item_custome, parent, false);
        }
        return new PhotoCustomeGalleryAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoCustomeGalleryAdapter.MyViewHolder holder, final int position) {
            ImageLoader.with(context).load(list.get(position)).into( holder.img_custome);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // A null listener is allowed, and taps are then ignored.
                    if (listener != null) {
                        // Reports the position given to this bind call, together with the tapped
                        // row view.
                        listener.onClick(view, position);
                    }
                }
            });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_custome;
        public MyViewHolder(View view) {
            super(view);
            img_custome= (ImageView) view.findViewById(R.id.img_custome);
        }
    }
    }
