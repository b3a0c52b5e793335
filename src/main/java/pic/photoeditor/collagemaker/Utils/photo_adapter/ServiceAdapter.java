/*
 * Lists DataAppList entries in a RecyclerView using the item_download row layout. Each row shows
 * the entry's name and an image loaded from its image link. A tap on the row's img_download view
 * opens the entry's app link with an ACTION_VIEW intent when Utils.userOnlineOrNot returns true,
 * and shows a short toast otherwise. The adapter keeps the caller's list and reads it on every
 * bind, count and click. The entry is therefore looked up when the tap happens, not when the row
 * is bound.
 */
package pic.photoeditor.collagemaker.Utils.photo_adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import imageloader.ImageLoader;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.DataAppList;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.MyViewHolder> {
    int count = 0;
    /**
     * This field holds only the most recently inflated row, since each holder keeps its own view
     * reference.
     */
    View view;
    LayoutInflater inflater;
    Context context;
    ArrayList<DataAppList> service_list;

    public ServiceAdapter(Context context, ArrayList<DataAppList> service_list) {
        this.context = context;
        this.service_list = service_list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ServiceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // item_download must provide the four ids that MyViewHolder looks up.
        view = inflater.inflate(R.layout.item_download, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.txt_app_name.setText(service_list.get(position).getApp_Name());
        ImageLoader.with(context).load(service_list.get(position).getApp_ImageLink()).into(holder.img_thumb);
        holder.img_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The network check runs at tap time, so the link is opened only if the check
                // passes at the moment of the tap.
                if (Utils.userOnlineOrNot(context)) {
                    // The app link string is parsed as is, and whatever activity handles that URI
                    // is started from the adapter's context.
                    Uri uri = Uri.parse(service_list.get(position).getApp_Link());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "Please Connect Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return service_list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_thumb;
        /**
         * img_download is declared as a TextView, and it is the only view that gets a click
         * listener.
         */
        TextView txt_app_name, img_download;
        RelativeLayout relative_layout;

        public MyViewHolder(View view) {
            super(view);
            img_download = (TextView) view.findViewById(R.id.img_download);
            img_thumb = (ImageView) view.findViewById(R.id.img_thumb);
            txt_app_name = (TextView) view.findViewById(R.id.txt_app_name);
            relative_layout = (RelativeLayout) view.findViewById(R.id.relative_layout);
        }
    }
}
