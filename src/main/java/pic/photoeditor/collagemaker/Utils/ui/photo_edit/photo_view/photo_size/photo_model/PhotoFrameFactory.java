/*
 * Supplies the catalogue of picture frames as PhotoFrameItem objects, each pointing at three asset
 * images for high, middle and low resolution. getFrames builds a new list of new items on every
 * call, so a caller may change the items or the list without affecting later calls.
 * getFramesWithPurchases starts from that same list and then marks every entry as free before
 * returning it. The SKU constant defined here is the default sku of every PhotoFrameItem.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoPurchaseManager;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;

public class PhotoFrameFactory {
    /**
     * Default product identifier that each PhotoFrameItem takes as its sku when built with the
     * short constructor, so every frame made by getFrames carries this one value.
     */
    public static final String SINGLE_PURCHASE_SKU = "frames_pack";

    /**
     * Returns 27 frames in display order. The arguments follow the short constructor's order of
     * large URI, middle URI, low URI and then the free flag. Entries up to image 17 reuse the high
     * image as their middle image, while from image 18 on the middle image comes from its own
     * folder. Only the entry for image 12 is built as not free.
     */
    public List<PhotoFrameItem> getFrames() {
        List<PhotoFrameItem> frames = new ArrayList<>();

        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/1.png", "assets://insta_size_frames/high/1.png", "assets://insta_size_frames/low/1.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/2.png", "assets://insta_size_frames/high/2.png", "assets://insta_size_frames/low/2.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/3.png", "assets://insta_size_frames/high/3.png", "assets://insta_size_frames/low/3.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/4.png", "assets://insta_size_frames/high/4.png", "assets://insta_size_frames/low/4.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/5.png", "assets://insta_size_frames/high/5.png", "assets://insta_size_frames/low/5.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/6.png", "assets://insta_size_frames/high/6.png", "assets://insta_size_frames/low/6.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/7.png", "assets://insta_size_frames/high/7.png", "assets://insta_size_frames/low/7.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/8.png", "assets://insta_size_frames/high/8.png", "assets://insta_size_frames/low/8.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/9.png", "assets://insta_size_frames/high/9.png", "assets://insta_size_frames/low/9.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/10.png", "assets://insta_size_frames/high/10.png", "assets://insta_size_frames/low/10.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/11.png", "assets://insta_size_frames/high/11.png", "assets://insta_size_frames/low/11.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/12.png", "assets://insta_size_frames/high/12.png", "assets://insta_size_frames/low/12.png", false));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/13.png", "assets://insta_size_frames/high/13.png", "assets://insta_size_frames/low/13.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/14.png", "assets://insta_size_frames/high/14.png", "assets://insta_size_frames/low/14.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/15.png", "assets://insta_size_frames/high/15.png", "assets://insta_size_frames/low/15.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/16.png", "assets://insta_size_frames/high/16.png", "assets://insta_size_frames/low/16.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/17.png", "assets://insta_size_frames/high/17.png", "assets://insta_size_frames/low/17.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/18.png", "assets://insta_size_frames/middle/18.png", "assets://insta_size_frames/low/18.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/19.png", "assets://insta_size_frames/middle/19.png", "assets://insta_size_frames/low/19.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/20.png", "assets://insta_size_frames/middle/20.png", "assets://insta_size_frames/low/20.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/22.png", "assets://insta_size_frames/middle/22.png", "assets://insta_size_frames/low/22.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/23.png", "assets://insta_size_frames/middle/23.png", "assets://insta_size_frames/low/23.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/24.png", "assets://insta_size_frames/middle/24.png", "assets://insta_size_frames/low/24.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/25.png", "assets://insta_size_frames/middle/25.png", "assets://insta_size_frames/low/25.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/26.png", "assets://insta_size_frames/middle/26.png", "assets://insta_size_frames/low/26.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/27.png", "assets://insta_size_frames/middle/27.png", "assets://insta_size_frames/low/27.png", true));
        frames.add(new PhotoFrameItem("assets://insta_size_frames/high/28.png", "assets://insta_size_frames/middle/28.png", "assets://insta_size_frames/low/28.png", true));

        return frames;
    }

    /**
     * Builds the list through getFrames and then sets isFree to true on every item, so the one
     * frame built as not free is also returned as free. The free flags passed in getFrames
     * therefore never reach a caller of this method.
     */
    public List<PhotoFrameItem> getFramesWithPurchases(Context context) {
        SettingsApp settingsApp = new SettingsApp(context);
        PhotoPurchaseManager purchaseManager = new PhotoPurchaseManager(context);

        List<PhotoFrameItem> list = getFrames();

        // Changes the items in place, which is harmless to other callers because getFrames made
        // these objects for this call alone.
        for (PhotoFrameItem item : list) {
            item.setIsFree(true);
        }
        return list;
    }

}
