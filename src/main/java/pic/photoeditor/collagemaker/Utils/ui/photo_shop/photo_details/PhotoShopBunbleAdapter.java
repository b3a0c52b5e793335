/*
 * Binds a bundle's packs to reused shop tiles and tracks every tile it hands out so they can be
 * released later. setList swaps the backing list and getView reads from it by position. A tile is
 * reused only when its tag is a Holder; otherwise it is inflated, its child views are cached in a
 * new Holder, and the extra parts are hidden. onDestroy walks the tracked tiles, and because it
 * clears their tags, any tile offered again afterwards fails the Holder check and is inflated
 * anew.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_details;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import imageloader.ImageLoader;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.FilterPacks;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

/**
 * Grid of the packs in a bundle, drawn as shop tiles: cover, name and price, or the bought mark
 * for a pack already bought.
 */
public class PhotoShopBunbleAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List<FilterPacks.Pack> list = new ArrayList<>();
    /**
     * Every tile getView has returned; a HashSet, so a reused tile is held once, and the tiles
     * stay referenced until onDestroy clears the set.
     */
    private final Set<View> allViews = new HashSet<>();

    public PhotoShopBunbleAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A null list shows no packs. Callers call notifyDataSetChanged themselves.
     */
    public void setList(List<FilterPacks.Pack> list) {
        // Swapping null for an empty list keeps getCount at 0 instead of throwing.
        this.list = list != null ? list : new ArrayList<FilterPacks.Pack>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever setList reorders or replaces the packs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Holder holder;
        // A null convertView, or one whose tag onDestroy cleared, takes the inflate branch.
        if (convertView != null && convertView.getTag() instanceof Holder) {
            view = convertView;
            holder = (Holder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.view_shop_item, parent, false);
            holder = new Holder();
            holder.cover = (ImageView) view.findViewById(R.id.background);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.byed = view.findViewById(R.id.byed);
            // The tile's other parts belong to the shop list.
            view.findViewById(R.id.web).setVisibility(View.GONE);
            view.findViewById(R.id.waiter).setVisibility(View.GONE);
            view.findViewById(R.id.new_budge).setVisibility(View.GONE);
            view.findViewById(R.id.count).setVisibility(View.GONE);
            view.setTag(holder);
        }
        allViews.add(view);

        FilterPacks.Pack pack = list.get(position);
        // TextUtils.isEmpty is true for null as well, so a missing name shows as blank text.
        holder.title.setText(TextUtils.isEmpty(pack.getName()) ? "" : pack.getName());
        holder.price.setText(TextUtils.isEmpty(pack.getPrice()) ? "" : pack.getPrice());
        // Both views are set on every bind because a reused tile may still show the previous
        // pack's state; a bought pack shows the mark and hides the price.
        holder.price.setVisibility(pack.isByed() ? View.GONE : View.VISIBLE);
        holder.byed.setVisibility(pack.isByed() ? View.VISIBLE : View.GONE);
        ImageLoader.with(context).load(pack.getCoverUrl()).into(holder.cover);
        return view;
    }

    /**
     * Recycles the covers of every row made and clears the tags, so no row is reused afterwards.
     */
    public void onDestroy() {
        for (View view : allViews) {
            if (view.getTag() instanceof Holder) {
                Holder holder = (Holder) view.getTag();
                Utils.resycleView(holder.cover);
                // After recycling, the cover gets a fully transparent drawable (colour 0) so it no
                // longer holds the old image.
                holder.cover.setImageDrawable(new ColorDrawable(0));
            }
            // Cleared for every tile, with or without a Holder.
            view.setTag(null);
        }
        allViews.clear();
    }

    class Holder {
        private ImageView cover;
        private TextView title;
        private TextView price;
        private View byed;
    }
}
