package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import app.filters.ash;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_storage.FilterStorage;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Pack;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view.PhotoItemAdapter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view.PhotoItemListViewOrder;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view.PhotoItemWrapper;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_order.photo_list_view.PhotoJBHorizontalSwipe;

public class PhotoFiltersAdapter extends PhotoItemAdapter {

    public PhotoFiltersAdapter(Context context, List<PhotoItemWrapper> objects, PhotoJBHorizontalSwipe hSwipe, PhotoItemListViewOrder listView, PhotoItemAdapter.IListItemControls listItemControls) {
        // The layout argument is 0 because getLayoutResId supplies the row layout for every
        // position.
        super(context, 0, objects, hSwipe, listView, listItemControls);
    }

    @Override
    public int getLayoutResId(int position) {
        return R.layout.view_edit_filters_manage_item;
    }

    @Override
    public void bindView(View view, PhotoItemWrapper item, int position, View errorView, final ViewGroup viewgroup) {
        // Each item's object must be a Pack, otherwise this cast throws.
        final Pack pack = (Pack) item.object;
        TextView name = (TextView) view.findViewById(R.id.filter_name);
        TextView undo = (TextView) view.findViewById(R.id.textUndo);
        ImageView image = (ImageView) view.findViewById(R.id.filter_icon);
        view.findViewById(R.id.filter_seporator);
        String undoText = view.getContext().getString(R.string.filters_manage_removed);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        name.setText(pack.getName());
        undo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The pack name fills the placeholder of the localized removal message.
        undo.setText(String.format(undoText, pack.getName()));
        File filterFile = FilterStorage.getFilterFile(pack.getCoverUrl(), view.getContext());
        String coverPath = "";
        if (filterFile != null) {
            coverPath = "file://" + filterFile.getAbsolutePath();
        }
        ash.a().a(coverPath, image);
    }
}
