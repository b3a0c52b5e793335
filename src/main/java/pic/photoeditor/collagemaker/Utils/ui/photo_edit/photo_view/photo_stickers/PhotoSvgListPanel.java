/*
 * Shows one sticker group as a grid. The panel inflates its layout into itself, binds a
 * PhotoSvgItemAdapter to the grid and passes each tapped position to that adapter's onItemClick.
 * updateSvgGroup(group) stores the group, sizes the grid columns from it, clears and rewinds the
 * grid, then refills the adapter from the group. updateViews removes the group's item keys from
 * the shared PhotoSvgHash map and asks the grid to rebind. The group field starts null, so
 * updateSvgGroup(group) has to run before updateSvgGroup() or updateViews.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import pic.photoeditor.collagemaker.R;

public class PhotoSvgListPanel extends LinearLayout {

    private PhotoSvgGroup group;
    private PhotoSvgItemAdapter adapter;

    private LinearLayout notifyLayout;
    private GridView gridView;

    public PhotoSvgListPanel(Context context) {
        super(context);
        init();
    }

    public PhotoSvgListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoSvgListPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors share this method. Inflating with this panel as the root attaches the
     * layout's views to it, which is why the findViewById lookups below find them.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_stickers_group_panle, this);

        notifyLayout = (LinearLayout)findViewById(R.id.shop_notify_layout);
        gridView = (GridView) findViewById(R.id.gridView);
        // A transparent selector means the pressed cell gets no highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        adapter = new PhotoSvgItemAdapter(getContext());
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new GridItemClickListener());
    }

    class GridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The check guards the cast, since only PhotoSvgItemAdapter offers
            // onItemClick(position).
            if(gridView.getAdapter() instanceof PhotoSvgItemAdapter) {
                ((PhotoSvgItemAdapter) gridView.getAdapter()).onItemClick(position);
            }
        }
    }

    public void updateSvgGroup() {
        updateSvgGroup(group);
    }

    public void updateSvgGroup(PhotoSvgGroup group) {
        this.group = group;

        gridView.setNumColumns(group.getColumnsCount(getContext()));

        adapter.clear();
        gridView.setSelection(0);

        try {
            gridView.smoothScrollToPositionFromTop(0, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        adapter.setItems(group);
        adapter.notifyDataSetChanged();
    }

    public void updateViews() {
        if(group.getColor() != -1) {
            for (String value : group.getItems()) {
                PhotoSvgHash.getInstance().getMap().remove(value);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void onShopNotifyClick() {

    }
}
