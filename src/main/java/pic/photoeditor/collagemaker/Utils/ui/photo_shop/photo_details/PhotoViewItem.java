package pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import imageloader.ImageLoader;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.FilterPacks;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

/**
 * One page of the before/after pager: the filtered image, with the original laid over it and
 * hidden until the user holds the compare button. The page's pair is kept as its tag.
 */
public class PhotoViewItem extends FrameLayout {

    public ImageView imageBefore;
    private ImageView imageAfter;

    public PhotoViewItem(Context context) {
        super(context);
        imageAfter = new ImageView(context);
        imageAfter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageAfter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageBefore = new ImageView(context);
        imageBefore.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageBefore.setVisibility(View.GONE);
        addView(imageBefore, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageAfter() {
        return imageAfter;
    }

    public void setImagePair(FilterPacks.ImagePair pair) {
        setTag(pair);
        if (pair == null) {
            return;
        }
        ImageLoader.with(getContext()).load(pair.getAfter()).into(imageAfter);
        ImageLoader.with(getContext()).load(pair.getBefore()).into(imageBefore);
    }

    /**
     * Recycles both bitmaps, as the shop adapters do when they close, and empties the views.
     */
    public void recycleImages() {
        Utils.resycleView(imageAfter);
        Utils.resycleView(imageBefore);
        imageAfter.setImageDrawable(null);
        imageBefore.setImageDrawable(null);
    }

    public void removeLinks() {
        setTag(null);
    }

    public void hideOriginal() {
        imageBefore.setVisibility(View.GONE);
    }
}
