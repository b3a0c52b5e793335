/*
 * RecyclerView adapter that shows a list of file path strings as rows of file names and reports
 * taps to an optional listener. The constructor takes the LayoutInflater from the context.
 * onCreateViewHolder inflates item_gallery_text rows, and MyViewHolder caches each row's txt_text
 * TextView. onBindViewHolder fills that view from the path at the given position, and getItemCount
 * follows the size of the backing list.
 */
package pic.photoeditor.collagemaker.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import pic.photoeditor.collagemaker.R;

public class CustomeAdapter extends RecyclerView.Adapter<CustomeAdapter.MyViewHolder> {

    public interface CustomeAdapterListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    View view;
    LayoutInflater inflater;
    Context context;
    List<String> list;
    CustomeAdapterListener listener;

    public CustomeAdapter(Context context, List<String> list,CustomeAdapterListener listener) {

        this.context = context;
        this.list = list;
        this.listener = listener;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        view = inflater.inflate(R.layout.item_gallery_text, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Only the last path segment is shown, so "/sdcard/Pictures/a.jpg" is displayed as
        // "a.jpg".
        File f = new File(list.get(position));
        String name = f.getName();
        holder.txt_text.setText(name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, taps do nothing.
                if(listener!=null)
                {
                    listener.onItemClick(view, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_text;

        public MyViewHolder(View itemView) {
            super(itemView);
            txt_text = (TextView)itemView.findViewById(R.id.txt_text);
        }

    }

}
