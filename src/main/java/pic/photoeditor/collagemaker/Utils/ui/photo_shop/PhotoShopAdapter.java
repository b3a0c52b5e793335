/*
 * Feeds a list of shop items into an AdapterView, one row per item, and picks one of two row
 * layouts by item type. Each row shows a title, a filter count, a cover image, a new badge and a
 * status area that holds a bought marker, a price, a free label or a waiting indicator. Bought
 * status comes from matching an item's packs against the pack list that onResume loads from
 * FilterStorage, so onResume must run before any row with packs is drawn. Every row view is kept
 * in a set so onDestroy can release the cover images and drop the cached holders. Touching a row
 * dims its cover, and a single tap opens the item's details screen.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_shop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.filters.aou;
import app.filters.asg;
import app.filters.ash;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.FilterPacks;
import pic.photoeditor.collagemaker.Utils.photo_storage.FilterStorage;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Pack;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.ImageViewAwareCenter;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.ImageViewDarkness;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_details.PhotoShopDetailsActivity;

public class PhotoShopAdapter extends BaseAdapter {

    private LayoutInflater laytouInflater;
    /**
     * Items in the order add was called; a row position indexes straight into this list.
     */
    private List<PhotoShopItemModel> list = new ArrayList<PhotoShopItemModel>();
    private String[] countEnding;
    private Context context;
    private String freePrice;
    /**
     * Every row view handed out, kept so onDestroy can reach them; being a set, a reused view is
     * stored once.
     */
    private Set<View> allViews = new HashSet<>();
    /**
     * Stored packs, set in onResume and searched by isFilterInstaledAndFree for every item that
     * has packs.
     */
    private List<Pack> packs;
    public PhotoShopAdapter(Context context){
        this.context = context;
        laytouInflater = LayoutInflater.from(context);
        freePrice = context.getString(R.string.shop_item_price_free);
        // Three count endings passed to Utils.numberEnding, which returns the pattern used to
        // format the filter count.
        countEnding = new String[3];
        countEnding[0] = context.getString(R.string.shop_item_count_ending0);
        countEnding[1] = context.getString(R.string.shop_item_count_ending1);
        countEnding[2] = context.getString(R.string.shop_item_count_ending2);
    }

    public void add(PhotoShopItemModel model){
        list.add(model);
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
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 for items whose type is "simple" in any letter case and 1 for all others, matching
     * the two types declared above so a recycled convertView has the right layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (list.get(position).getType().equalsIgnoreCase("simple")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup p) {
        Holder holder = null;
        View v = null;
        // A convertView is reused only while its tag is still a Holder; onDestroy clears the tags,
        // so after it every row is inflated again.
        if(convertView != null && convertView.getTag() instanceof Holder){
            v = convertView;
            holder = (Holder) v.getTag();
        }else {
            if (getItemViewType(position) == 0) {
                v = laytouInflater.inflate(R.layout.view_shop_item, null);
            } else {
                v = laytouInflater.inflate(R.layout.view_shop_item_2, null);
            }
            holder = new Holder();
            holder.background = (ImageViewDarkness) v.findViewById(R.id.background);
            holder.price = (TextView) v.findViewById(R.id.price);
            holder.web = (WebView) v.findViewById(R.id.web);
            holder.newBudge = (TextView) v.findViewById(R.id.new_budge);
            holder.title= (TextView) v.findViewById(R.id.title);
            holder.titleLayout = v.findViewById(R.id.titleLayout);
            holder.count = (TextView) v.findViewById(R.id.count);
            holder.byed = v.findViewById(R.id.byed);
            holder.waiter= v.findViewById(R.id.waiter);
            holder.web.getSettings().setJavaScriptEnabled(true);
            v.setTag(holder);
        }

        final PhotoShopItemModel shopItem = list.get(position);

        /*
         Анимированная обложка: ссылка всегда пустая, поэтому WebView скрыт
          */
        shopItem.getHtmlUrl();
        String htmlUrl = "";

        if (!TextUtils.isEmpty(htmlUrl)) { //если ссылка есть
            if (!htmlUrl.equalsIgnoreCase(holder.web.getUrl())) { //если старая загруженная ссылка другая
                holder.web.stopLoading(); //стопаем старую загрузку
                holder.web.loadUrl(htmlUrl); //загружаем новую
            }
        }

        holder.web.setBackgroundColor(Color.TRANSPARENT);

        if (!TextUtils.isEmpty(htmlUrl))
            holder.web.setVisibility(View.VISIBLE);
        else
            holder.web.setVisibility(View.GONE);


        // The title block is shown only for the "simple" type and hidden for all others.
        holder.titleLayout.setVisibility(shopItem.getType().equalsIgnoreCase("simple") ? View.VISIBLE : View.GONE);

        final String title = shopItem.getName();
        //active flag
        boolean isByed = true;
        int filtersCount = 0;
        List<FilterPacks.Pack> list = shopItem.getPacks();
        if (list != null && list.size() > 0) {
            // The count shown comes from the first pack only, and stays 0 when that pack or its count is null.
            FilterPacks.Pack p1 = list.get(0);
            if (p1 != null && p1.getCountFilters() != null) {
                filtersCount = p1.getCountFilters();
            }
            for (FilterPacks.Pack pack : list) {
                if (pack == null) {
                    continue;
                }
                if (!isFilterInstaledAndFree(pack.getId())) {
                    isByed = false;
                    break;
                }
            }
        }

        final String urlThumb = shopItem.getCoverUrl();
        final String price = shopItem.getPrice();
        final boolean isFree = shopItem.getIsFree();
        final boolean isEmptyPrice = TextUtils.isEmpty(price);
        final boolean isSynhronized = shopItem.isSynchronized();

        // The pattern from Utils.numberEnding for filtersCount is filled with that same count, so
        // a count of 0 is formatted too.
        final String count = String.format(Utils.numberEnding(filtersCount, countEnding), Integer.valueOf(filtersCount));

        if (TextUtils.isEmpty(title)) {
            holder.title.setText("");
        } else {
            holder.title.setText(title);
        }

        if (TextUtils.isEmpty(price)) {
            holder.price.setText("");
        } else {
            holder.price.setText(price);
        }

        // Bought shows only the byed marker; otherwise the price shows, with its text replaced by
        // the free label for free items, or hidden in favour of the waiter when a paid item is not
        // synchronized. E.g. not bought, not free, not synchronized gives price GONE and waiter
        // VISIBLE.
        if (isByed) {
            holder.price.setVisibility(View.GONE);
            holder.byed.setVisibility(View.VISIBLE);
            holder.waiter.setVisibility(View.GONE);
        } else {
            holder.price.setVisibility(View.VISIBLE);
            holder.byed.setVisibility(View.GONE);
            holder.waiter.setVisibility(View.GONE);

            if (isFree) {
                holder.price.setText(freePrice);
            } else {
                if (!isSynhronized) {
                    holder.price.setVisibility(View.GONE);
                    holder.waiter.setVisibility(View.VISIBLE);
                }
            }
        }

        holder.count.setText(count);
        int height = holder.background.getHeight();
        int width = holder.background.getWidth();

        // Before the first layout the view reports a height of 0, so the row height dimension is
        // used instead.
        if (height <= 0) {
            Resources res = context.getResources();
            height = res.getDimensionPixelSize(R.dimen.shop_row_height);
        }

        Rect displaySize = Utils.getDisplaySize(context);
        // The cover size is the larger of half the display width and the full display height, used
        // for both sides; e.g. 1080x1920 gives max(540, 1920) = 1920.
        final int max = Math.max(displaySize.width() / 2, displaySize.height());
        holder.newBudge.setVisibility(shopItem.isNew() ? View.VISIBLE : View.GONE);

        final Holder holderFinal = holder;

        // The cover URL goes to ash.a() together with the background wrapped at max by max and the
        // options set below.
        ash imageLoader = ash.a();
        ImageViewAwareCenter imageAware = new ImageViewAwareCenter(holder.background, max, max);
        asg.a options = new asg.a();
        options.b_4 = true;
        options.c_5 = true;
        options.a_8 = "initialLoadCollage";
        options.a_4 = new ColorDrawable(Color.parseColor("#d9e3e9"));
        imageLoader.a(urlThumb, imageAware, options.a());

        // A new listener is set on each bind so that it holds this position's shopItem and holder.
        v.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector detector = new GestureDetector(new SingleTapListener());
            private Handler handler = new Handler();
            private Runnable runnableDarkness = new DarknessShowTask();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A single tap dims the cover at once, opens details through SingleTapListener and
                // clears the dim after 200 ms.
                if (detector.onTouchEvent(event)) {
                    runnableDarkness.run();
                    handler.postDelayed(new DarknessResetTask(), 200);
                } else {
                    // On press the dim is delayed by 200 ms, so a gesture that ends before then
                    // cancels it and never dims.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        handler.removeCallbacks(runnableDarkness);
                        handler.postDelayed(runnableDarkness, 200);
                    }
                    // Release, cancel or leaving the view drops any pending dim and clears the
                    // darkness at once.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL
                            || event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        handler.removeCallbacks(runnableDarkness);
                        holderFinal.background.setDarkness(0);
                    }
                }
                // Returning true consumes every event, so this listener sees the whole gesture
                // from press to release.
                return true;
            }

            class DarknessShowTask implements Runnable {
                @Override
                public void run() {
                    holderFinal.background.setDarkness(0.4f);
                }
            }

            class DarknessResetTask implements Runnable {
                @Override
                public void run() {
                    holderFinal.background.setDarkness(0f);
                }
            }

            class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    PhotoShopDetailsActivity.show(context, shopItem);
                    return true;
                }
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoShopDetailsActivity.show(context, shopItem);
            }
        });


        // Runs on every bind, including reused views, which the set keeps only once.
        allViews.add(v);
        return v;

    }

    /**
     * Linear search by id, ignoring letter case; returns true only for a stored pack that is free
     * and not a try pack. Needs packs to have been set by onResume.
     */
    private boolean isFilterInstaledAndFree(String id) {
        for (Pack p : packs) {
            if (p.getId().equalsIgnoreCase(id) && p.isFree() && p.isTryPack() == false) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes each row's background to Utils.resycleView and gives it a transparent drawable, then
     * clears the tag so getView will not reuse the view.
     */
    public void onDestroy() {
        for (View view : allViews) {
            if (view.getTag() instanceof Holder) {
                Holder holder = (Holder) view.getTag();
                Utils.resycleView(holder.background);
                holder.background.setImageDrawable(new ColorDrawable(0));
            }
            view.setTag(null);
        }
    }

    /**
     * Reloads the stored packs before redrawing, so every row's bought status is worked out again
     * against the current list.
     */
    public void onResume(){
        packs = FilterStorage.getFilterPaks(context);
        notifyDataSetChanged();
    }

    class FilterPacksListToken extends aou<List<FilterPacks>> {
    }

    /**
     * Caches a row's child views, stored as the row view's tag so that getView can skip the
     * findViewById calls on reuse.
     */
    class Holder {
        private TextView count;
        private ImageViewDarkness background;
        private TextView title;
        private TextView price;
        public WebView web;
        private View byed;
        private View waiter;
        private TextView newBudge;
        public View titleLayout;

        private Holder() {
        }
    }
}
