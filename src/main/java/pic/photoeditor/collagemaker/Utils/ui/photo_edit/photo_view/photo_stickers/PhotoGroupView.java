/*
 * Shows one sticker group's preview image with a star badge and a share badge, all taken from an
 * inflated layout. Callers set the group with setSvgGroup and then call updateStar to sync the
 * badges; the star stays visible until updateStar runs.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import imaging.ImageDisplayer;

import pic.photoeditor.collagemaker.R;

public class PhotoGroupView extends FrameLayout {
    /**
     * Set only by the constructor that takes an Activity; the other two constructors leave it
     * null.
     */
    Activity activity;
    private PhotoSvgGroup svgGroup;
    private ImageView svgImageView;
    private ImageView starView;
    private ImageView shareView;

    public PhotoGroupView(Activity activity, Context context) {
        super(context);
        this.activity = activity;
        init();
    }

    public PhotoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PhotoSvgGroup getSvgGroup() {
        return svgGroup;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_shop_stickers_group, this);

        svgImageView = (ImageView) findViewById(R.id.imageView);
        starView = (ImageView) findViewById(R.id.star);
        shareView = (ImageView) findViewById(R.id.user);
        starView.setVisibility(View.VISIBLE);
    }

    /**
     * Only paths ending in png are shown, loaded through ImageDisplayer with the assets scheme put
     * in front; any other path leaves the image as it was.
     */
    public void setSvg(String filePath) {
        if (filePath.endsWith("png")) {
            ImageDisplayer.getInstance().displayImage("assets://" + filePath, svgImageView);
        } else {
            new StringBuilder().append(filePath);
        }
    }

    public void setSvg(String filePath, int index) {
        if (filePath.endsWith("png")) {
            ImageDisplayer.getInstance().displayImage("assets://" + filePath, svgImageView);
        }
    }

    public void setSvgGroup(PhotoSvgGroup svgGroup) {
        this.svgGroup = svgGroup;
    }

    /**
     * Hides both badges first, so a null group leaves neither shown; then the star appears for a
     * group that is not free and the share badge for a group marked for share.
     */
    public void updateStar() {
        starView.setVisibility(View.GONE);
        shareView.setVisibility(View.GONE);

        if (svgGroup != null) {

            if (!svgGroup.isFree()) {
                starView.setVisibility(View.VISIBLE);
            }

            if (svgGroup.isForShare()) {
                shareView.setVisibility(View.VISIBLE);
            }

        }
    }

}
