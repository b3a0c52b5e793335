/*
 * Builds and refreshes the filter-pack strip of the photo editor. init stores the container, image
 * and activity, then calls onFilterPacksUpdated, which clears the container, reloads packs from
 * FilterStorage, inflates a panel holding a shop button, one tile per pack and a manage tile,
 * attaches it, and refreshes the shop counter. Tapping a pack tile opens a filter-apply fragment,
 * using the Galaxy Y variant when GPUImage asks for it. onFiltersBack re-attaches the panel
 * already built instead of rebuilding it. init must run first, because the other methods rely on
 * basePanel and activity.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import imageloader.ImageLoader;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoConfigManager;
import pic.photoeditor.collagemaker.Utils.photo_storage.FilterStorage;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Pack;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.ImageViewAwareCenter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoFilterApplayViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoFilterApplayViewFragmentGalexyY;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.PhotoManagePacksActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoDiffusionTensorViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_shop.PhotoShopActivity;

public class PhotoToolFiltersController implements View.OnClickListener {

    /**
     * Rebuilt on each onFilterPacksUpdated and reused as is by onFiltersBack; shopCount stays null
     * until cratePacksPanel assigns it.
     */
    private View packsPanel;
    private View shopButton;
    private TextView shopCount;
    private LinearLayout packsPanelLayout;

    private ImageView imageView;
    private LinearLayout basePanel;
    private PhotoEditActivity activity;
    /**
     * Bound to the main looper, so runnables posted from the add-button helpers run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    Context context;


    // Loads the image at the given uri into the view, scaled to a square of the given size.
    static final void loadImage(String imageUri, ImageView view, int size) {
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            ImageViewAwareCenter imageAware = new ImageViewAwareCenter(view, size, size);
            imageLoader.displayImage(imageUri, imageAware);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void addPacksPanel() {
        try {
            // Here -1 is MATCH_PARENT and gravity 17 is CENTER, so the panel fills basePanel.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            params.gravity = 17;
            this.basePanel.addView(this.packsPanel, params);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the tile through the handler, so it is attached on a later main-loop pass, while the
     * typeface and click listener are set at once. A tap opens the diffusion tensor fragment over
     * the stored activity.
     */
    private void addTensorPaintButton(Typeface typeface, LayoutInflater inflater, LinearLayout pack) {
        final View view = inflater.inflate(R.layout.view_edit_filter_pack_tensor_paint, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = 17;
        handler.post(() -> pack.addView(view, params));


        ((TextView)view.findViewById(R.id.text)).setTypeface(typeface);
        view.setOnClickListener((v) -> {
            PhotoDiffusionTensorViewFragment fragment = new PhotoDiffusionTensorViewFragment(this.activity);
            fragment.show(this.activity);
        });
    }

    /**
     * Reloaded from FilterStorage on each update; packshows only ever receives the same list
     * reference.
     */
    private List<Pack> packs;
    private List<Pack> packshows;

    private void cratePacksPanel() {
        try {
            Typeface typeface = Typeface.createFromAsset(this.activity.getResources().getAssets(), "fonts/roboto_regular.ttf");
            LayoutInflater inflater = LayoutInflater.from(this.activity);
            this.packsPanel = inflater.inflate(R.layout.view_edit_filter_packs, null);
            this.shopButton = this.packsPanel.findViewById(R.id.filter_shop);
            this.shopCount = (TextView)this.packsPanel.findViewById(R.id.shop_count);
            this.shopButton.setOnClickListener(this);
            this.shopButton.setOnTouchListener(PhotoFilterApplayViewFragment.hoverListener);
            ((TextView)this.shopButton.findViewById(R.id.text)).setTypeface(typeface);
            this.packsPanelLayout = (LinearLayout)this.packsPanel.findViewById(R.id.packsLayout);
            // The raw iterator yields Objects, so each element is cast to Pack.
            Iterator iterator = this.packs.iterator();

            while(iterator.hasNext()) {
                final Pack pack = (Pack)iterator.next();
                // Assigned inside the loop, so packshows points to packs only when packs has at
                // least one entry; with an empty list it keeps its earlier value.
                packshows = this.packs;
                View packView = inflater.inflate(R.layout.photo_view_edit_filter_pack, null);
                ImageView paidIcon = (ImageView)packView.findViewById(R.id.paid);
                TextView title = (TextView)packView.findViewById(R.id.text);
                String ribbonColor = pack.getRibbonColor();
                // Color.parseColor throws on a malformed color string; the catch at the end then
                // skips the remaining tiles and the manage tile, but addPacksPanel still attaches
                // the partly filled panel.
                title.setBackgroundColor(Color.parseColor(ribbonColor));
                ((View)title.getParent()).setBackgroundColor(Color.parseColor(ribbonColor));
                title.setTypeface(Typeface.createFromAsset(this.activity.getResources().getAssets(), "fonts/MyriadPro-Cond.otf"));
                title.setText(pack.getName());
                ((TextView)packView.findViewById(R.id.triangle)).setTextColor(Color.parseColor(pack.getRibbonCornersColor()));
                ImageView cover = (ImageView)packView.findViewById(R.id.imageView);
                // The cover is loaded as a square whose side is 50dp converted to pixels.
                int size = (int)Utils.dpToPx(50.0F, this.activity);
                File filterFile = FilterStorage.getFilterFile(pack.getCoverUrl(), this.activity);
                String coverUri = "";
                // When no local cover file exists, the loader is still called, with an empty uri.
                if (filterFile != null) {
                    coverUri = "file://" + filterFile.getAbsolutePath();
                }

                ImageLoader.getInstance().displayImage(coverUri, new ImageViewAwareCenter(cover, size, size));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                params.gravity = 17;
                this.packsPanelLayout.addView(packView, params);
                // Try packs show the badge (0 is VISIBLE and 8 is GONE); share packs then swap in
                // the user icon and force it visible, even when they are not try packs.
                paidIcon.setVisibility(pack.isTryPack() ? 0 : 8);
                if (pack.isForShare()) {
                    paidIcon.setImageResource(R.drawable.edit_shop_stickers_user);
                    paidIcon.setVisibility(0);
                }

                packView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // The cast holds because the inflater, and so each tile's context, comes
                        // from the activity. The pack opens only when neither the shop notify
                        // layout nor the cancel button is in the main layout; otherwise the tap
                        // does nothing.
                        View notifyLayout = ((PhotoEditActivity)clicked.getContext()).getMainLayout().findViewById(R.id.shop_notify_layout);
                        View cancelButton = ((PhotoEditActivity)clicked.getContext()).getMainLayout().findViewById(R.id.tool_cancel);
                        if (notifyLayout == null && cancelButton == null) {
                            PhotoToolFiltersController.this.showPack(pack);
                        }

                    }
                });
                packView.setOnTouchListener(PhotoFilterApplayViewFragment.hoverListener);
            }

            // Appended after the loop, so when no exception occurs, the manage tile always comes
            // after every pack.
            View manageView = inflater.inflate(R.layout.view_edit_filter_pack_manage, null);
            LinearLayout.LayoutParams manageParams = new LinearLayout.LayoutParams(-2, -2);
            manageParams.gravity = 17;
            this.packsPanelLayout.addView(manageView, manageParams);
            TextView manageText = (TextView)manageView.findViewById(R.id.text);
            manageText.setTypeface(Typeface.createFromAsset(this.activity.getResources().getAssets(), "fonts/MyriadPro-Cond.otf"));
            manageText.setText(manageText.getContext().getString(R.string.filters_manage_button));
            manageView.setOnClickListener(new PhotoToolFiltersController.ManagePacksClickListener());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Same manage tile as the one built in cratePacksPanel, but added through the main-thread
     * handler and with a lambda listener.
     */
    private void addManageButton(Typeface typeface, LayoutInflater inflater, LinearLayout layout) {
        final View view = inflater.inflate(R.layout.view_edit_filter_pack_manage, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = 17;
        handler.post(() -> layout.addView(view, params));

        TextView text = (TextView)view.findViewById(R.id.text);
        text.setTypeface(typeface);
        text.setText(text.getContext().getString(R.string.filters_manage_button));
        view.setOnClickListener((v) -> {
            PhotoManagePacksActivity.show(v.getContext());
        });
    }

    /**
     * The view must be a LinearLayout or the cast throws. The panel is built here at once, so
     * activity must be set before onFilterPacksUpdated runs.
     */
    public void init(View view, ImageView imageView, PhotoEditActivity activity) {
        this.basePanel = (LinearLayout)view;
        this.imageView = imageView;
        this.activity = activity;
        this.onFilterPacksUpdated();
    }

    @Override
    public void onClick(View view) {
        Utils.disableTemporary(view);
        // In this class only the shop button registers this controller as its click listener, and
        // the identity check limits the shop launch to that button.
        if (this.shopButton == view) {
            PhotoShopActivity.show(this.activity);
        }

    }

    public void onFilterPacksUpdated() {
        // Clearing first stops a second panel from being stacked beside the old one.
        this.basePanel.removeAllViews();
        this.packs = FilterStorage.getFilterPaks(this.activity);
        this.cratePacksPanel();
        this.addPacksPanel();
        // Runs last because shopCount is only assigned inside cratePacksPanel.
        this.updateShopBudge();
    }

    protected void onFiltersBack() {
        this.basePanel.removeAllViews();
        this.addPacksPanel();
    }

    public void setShopCounter(int count) {
        // Zero or negative counts hide the badge, and only this branch catches a failure such as
        // an unassigned shopCount. For example, a count of 3 shows the text "3".
        if (count <= 0) {
            try {
                this.shopCount.setVisibility(8);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            this.shopCount.setVisibility(View.VISIBLE);
            this.shopCount.setText(String.valueOf(count));
        }

    }

    protected void showPack(Pack pack) {
        // The choice depends only on GPUImage's device check; both fragments receive the same
        // activity and pack.
        if (GPUImage.needsGalaxyYHack()) {
            new PhotoFilterApplayViewFragmentGalexyY(activity).show(activity, pack);
        } else {
            new PhotoFilterApplayViewFragment(activity).show(activity, pack);
        }

    }

    private void updateShopBudge() {
        // Guards against calls before init has stored the activity.
        if (this.activity != null) {
            this.setShopCounter((new PhotoConfigManager(this.activity)).getNotViewedCount());
        }

    }

    /**
     * Opens the pack management screen from the tapped view's context; cratePacksPanel attaches it
     * to the manage tile.
     */
    class ManagePacksClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            PhotoManagePacksActivity.show(view.getContext());
        }
    }
}
