/*
 * Feeds a ViewPager with one PhotoSvgListPanel per sticker group and recycles panels when pages
 * leave the pager. instantiateItem takes a spare panel or makes a new one, binds it to the group
 * at that position and returns the group itself as the page key. Each panel's tag holds its
 * current group, and isViewFromObject and getViewByObject match panels to keys by comparing that
 * tag by identity. destroyItem unbinds a panel and keeps it for the next instantiateItem.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridPagerAdapter extends PagerAdapter {
    private List<PhotoSvgListPanel> allPanels = new ArrayList<>();
    private List<PhotoSvgGroup> groups = new ArrayList<>();
    private List<PhotoSvgListPanel> unusedPanels = new ArrayList<>();

    /**
     * getCount reads this list directly, so the pager only learns of an added group once
     * notifyDataSetChanged is called.
     */
    public void addGroup(PhotoSvgGroup group) {
        groups.add(group);
    }

    /**
     * Detaches the panel from the container, hands it an empty group marked free and not for share,
     * and keeps it as a spare for reuse.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        PhotoSvgListPanel photoListView = getViewByObject(object);
        if (!(photoListView == null || !(photoListView instanceof PhotoSvgListPanel))) {
            PhotoSvgGroup photoSvgGroup = new PhotoSvgGroup();
            photoSvgGroup.setFree(true);
            photoSvgGroup.setForShare(false);
            photoListView.updateSvgGroup(photoSvgGroup);
            photoListView.setTag(null);
            container.removeView(photoListView);
            this.unusedPanels.add(photoListView);
        }
    }

    public int getCount() {
        return this.groups.size();
    }

    public PhotoSvgListPanel getViewByObject(Object object) {
        for (PhotoSvgListPanel photoSvgListPanel : this.allPanels) {
            if (photoSvgListPanel.getTag() == object) {
                return photoSvgListPanel;
            }
        }
        return null;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        PhotoSvgGroup photoSvgGroup = (PhotoSvgGroup) this.groups.get(position);
        PhotoSvgListPanel photoListView;
        // Reuses the oldest spare first; a new panel also goes into allPanels so later lookups by
        // tag can find it.
        if (this.unusedPanels.size() > 0) {
            photoListView = (PhotoSvgListPanel) this.unusedPanels.get(0);
            this.unusedPanels.remove(0);
        } else {
            photoListView = new PhotoSvgListPanel(context);
            this.allPanels.add(photoListView);
        }
        photoListView.updateSvgGroup(photoSvgGroup);
        photoListView.setTag(photoSvgGroup);
        // destroyItem removed spare panels from the container, so this check adds the panel only
        // when it has no parent.
        if (photoListView.getParent() == null) {
            container.addView(photoListView);
        }
        return photoSvgGroup;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view.getTag() == object;
    }

    public void notifyDataSetChanged() {
        for (PhotoSvgListPanel photoListView : this.allPanels) {
            photoListView.updateSvgGroup();
        }
        super.notifyDataSetChanged();
    }
}
