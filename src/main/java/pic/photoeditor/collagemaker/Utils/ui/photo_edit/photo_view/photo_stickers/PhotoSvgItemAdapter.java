/*
 * A grid adapter for one sticker group. Each item path becomes a square SvgImageView whose side is
 * the screen width divided by the group's column count. SVG items are loaded with a tint chosen
 * from the group's state and cached in PhotoSvgHash, and PNG items go through ImageLoader from
 * assets. Tapping an item broadcasts the choice and finishes the host activity, once per adapter.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import app.filters.DisplayOptions;
import app.filters.ImageLoader;
import app.filters.SvgImageView;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoSvgItemAdapter extends BaseAdapter {
    /**
     * Two view types, matched by getViewTypeCount, so recycled views come back with the same type.
     */
    private static final int TYPE_SVG = 0;
    private static final int TYPE_PNG = 1;
    private static final int COLOR_FREE = 0xffffff;
    private static final int COLOR_PAID = 0xffffff;

    private Context context;
    private List<String> items = new ArrayList<>();
    private PhotoSvgGroup svgGroup;
    private boolean isClickable = true;

    /**
     * Memory and disk caching, EXIF handling and a transparent placeholder, built once per adapter
     * in the initializer below.
     */
    DisplayOptions options;

    {

        DisplayOptions.Builder options1 = new DisplayOptions.Builder();
        options1.cacheInMemory = true;
        options1.cacheOnDisk = true;
        options1.considerExifParams = true;
        options1.imageOnLoading = new ColorDrawable(Color.TRANSPARENT);
        DisplayOptions options2 = options1.build();

        options = options2;
    }

    public PhotoSvgItemAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only a path ending in png is PNG; everything else is treated as SVG.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).endsWith("png")) {
            return TYPE_PNG;
        }
        return TYPE_SVG;
    }

    public PhotoSvgGroup getSvgGroup() {
        return svgGroup;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (getItemViewType(pos) == TYPE_SVG) {
            return getViewSvg(pos, convertView);
        } else if (getItemViewType(pos) == TYPE_PNG) {
            return getViewPng(pos, convertView);
        }
        // Not reached, since getItemViewType returns only the two types handled above.
        return null;
    }

    /**
     * Reuses the convert view or makes one with a software layer, 4dp padding and the selection
     * background. The drawable is cleared before the load so a recycled view does not show its
     * last item. Example size: a 1080 px wide display with 3 columns gives 360 px squares.
     */
    private View getViewPng(int pos, View convertView) {
        final SvgImageView view;
        if (convertView instanceof ImageView) {
            view = (SvgImageView) convertView;
        } else {
            view = new SvgImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            try {
                // A failed layer change is printed and the view is still used.
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            view.setBackgroundResource(R.drawable.shop_sticker_select);
            int padding = (int) Utils.dpToPx(4, context);
            view.setPadding(padding, padding, padding, padding);
            view.setSvgLoadListener(new PhotoSvgItemAdapter.PngLoadListener());
        }
        String item = items.get(pos);
        view.setImageDrawable(null);
        ImageLoader.getInstance().displayImage("assets://" + item, view, options);
        int size = Utils.getDisplaySize(context).width() / (svgGroup.getColumnsCount(context));
        view.setMaxHeight(size);
        view.setMaxWidth(size);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        return view;
    }

    /**
     * On a cache hit the stored drawable is shown directly. On a miss loadSvg is called with -1
     * for untinted groups, COLOR_PAID for groups that are free and not for sharing, and COLOR_FREE
     * otherwise; the load listener then caches the result.
     */
    private View getViewSvg(int pos, View convertView) {
        SvgImageView view;
        if (convertView instanceof ImageView) {
            view = (SvgImageView) convertView;
        } else {
            view = new SvgImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            try {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            view.setBackgroundResource(R.drawable.shop_sticker_select);
            int padding = (int) Utils.dpToPx(4, context);
            view.setPadding(padding, padding, padding, padding);
            view.setSvgLoadListener(new PhotoSvgItemAdapter.SvgLoadListener());
        }
        String item = items.get(pos);
        view.setImageDrawable(null);

        PictureDrawable drawable = PhotoSvgHash.getInstance().getMap().get(item);
        // Transparent placeholder shown while the SVG loads.
        view.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (drawable == null) {
            try {
                if (svgGroup.getColor() == -1) {
                    view.loadSvg(item, -1);
                } else if (svgGroup.isFree() && !svgGroup.isForShare()) {
                    view.loadSvg(item, COLOR_PAID);
                } else {
                    view.loadSvg(item, COLOR_FREE);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            view.setImageDrawable(drawable);
        }
        int size = Utils.getDisplaySize(context).width() / (svgGroup.getColumnsCount(context));
        view.setMaxHeight(size);
        view.setMaxWidth(size);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Positions outside the list are ignored.
     */
    public void onItemClick(int position) {
        if (position >= 0 && position < items.size()) {
            onItemClick(items.get(position));
        }
    }

    /**
     * Works only when the context is an Activity. isClickable is only ever set to false, so taps
     * after the first send nothing. The broadcast action is svg_choiced, with the item path as
     * svg_name and the group color as svg_color.
     */
    public void onItemClick(String view) {
        if (context instanceof Activity && isClickable) {
            isClickable = false;
            Intent intent = new Intent("svg_choiced");
            intent.putExtra("svg_name", view);
            intent.putExtra("svg_color", svgGroup.getColor());
            ((Activity) context).sendBroadcast(intent);
            ((Activity) context).finish();

        }
    }

    /**
     * Appends to the list rather than replacing it, so call clear first to swap groups. The group
     * is kept for color and column counts and must be set before getView runs.
     */
    public void setItems(PhotoSvgGroup group) {
        this.svgGroup = group;
        items.addAll(group.getItems());
    }

    /**
     * Stores the drawable under the tag SvgImageView reports; getViewSvg finds it only if the tag
     * equals the item path.
     */
    class SvgLoadListener implements SvgImageView.OnSvgLoadedListener {

        @Override
        public void onSvgLoaded(PictureDrawable drawable, String tag) {
            PhotoSvgHash.getInstance().getMap().put(tag, drawable);
        }
    }

    /**
     * Stores into the same map, though getViewPng never reads from it.
     */
    class PngLoadListener implements SvgImageView.OnSvgLoadedListener {

        @Override
        public void onSvgLoaded(PictureDrawable drawable, String tag) {
            PhotoSvgHash.getInstance().getMap().put(tag, drawable);
        }
    }
}
