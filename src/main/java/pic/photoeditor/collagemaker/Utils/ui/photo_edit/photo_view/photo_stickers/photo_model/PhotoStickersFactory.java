/*
 * Builds the sticker catalogue for the photo editor and works out which sticker packs the user may
 * use. getInitStickers creates a fixed, ordered list of groups of asset image paths. getStickers
 * then unlocks locked or share-gated groups from stored flags, global free settings and purchase
 * records, and removeUntimedGroup drops groups whose availability date is later than a relevant
 * purchase date. onStickerByed and onStickerShared write flags under prefixed keys that
 * getStickers reads back, so each freshly built list reflects earlier unlocks. Every getStickers
 * call builds new group objects, so any lasting state lives only in the settings store.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.photo_model;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoPurchaseManager;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.PhotoConfig;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.UpgradeBannerModel;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgGroup;

/**
 * Not a singleton: each instance keeps its own settings helper, and creating a
 * PhotoPurchaseManager for every catalogue build means purchase state is read again on each call.
 */
public class PhotoStickersFactory {
    /**
     * Written inside the share branch of getStickers for each share-gated group, so after a build
     * it holds the purchase result of the last such group checked, not an overall answer.
     */
    private boolean isPurchaseExist;
    /**
     * Prefix of the settings key that records a bought pack; getKeyBuy appends the group's system
     * name, and both onStickerByed and getStickers must derive the key the same way for a purchase
     * to persist.
     */
    private static final String KEY_STICKER_BUY_PREFIX = "KEY_STICKER_BUY_";
    /**
     * Prefix of the settings key that records a pack unlocked by sharing; getKeySahre appends a
     * form derived from the group's cover path rather than its system name.
     */
    private static final String KEY_STICKER_SHARE_PREFIX = "KEY_STICKER_SHARE_";
    /**
     * Kept so getStickers and removeUntimedGroup can create purchase managers and read resources
     * after construction; it must stay valid for as long as this factory is used.
     */
    private Context context;
    /**
     * The single settings store for all reads and writes here; the buy and share flags live in it,
     * which is what links the callbacks to later catalogue builds.
     */
    private SettingsApp settings;

    public PhotoStickersFactory(Context context) {
        this.context = context;
        // Created once per factory, so the key writes of onStickerByed and onStickerShared and the
        // reads of getStickers go through the same helper.
        settings = new SettingsApp(context);
    }

    /**
     * Returns a brand-new mutable list of new group objects on every call, so callers may change
     * flags or remove entries without affecting later builds. List order is the order in which the
     * blocks below add their groups, which is the order the groups are returned in.
     */
    private final List<PhotoSvgGroup> getInitStickers() {
        // ArrayList is needed because removeUntimedGroup later removes entries by index from this
        // same list.
        List<PhotoSvgGroup> stickers = new ArrayList<PhotoSvgGroup>();


        // Every block follows one pattern: set display colour, grid column count, share and free
        // flags, price, system name and cover, then add item paths in numeric order and append the
        // group to the list.
        PhotoSvgGroup group = new PhotoSvgGroup();
        // Android ARGB integer: the top byte is alpha, so 0x00ffffff is fully transparent white,
        // while other groups use 0xffffffff (opaque white) or 0xFF000000 (opaque black).
        group.setColor(0x00ffffff);
        // Column count for this pack's item grid; all groups use 3 except the pack-10 group, which
        // uses 4.
        group.setColumnsCount(3);
        // Every group here starts as free and not share-gated, so in getStickers the unlock
        // branches only act on groups whose flags were set otherwise.
        group.setForShare(false);
        group.setFree(true);
        group.setPrice(null);
        // A null system name means getKeyBuy would build a key ending in "null" through string
        // concatenation, onStickerByed ignores the group, and no after-product entry can match it
        // in removeUntimedGroup.
        group.setSystemName(null);
        // The cover is an asset path that also appears among the items; getKeySahre derives the
        // share key from it, so changing a cover path changes which stored share flag applies.
        group.setCover("svg/pack-1/16.png");
        group.addItem("svg/pack-1/1.png");
        group.addItem("svg/pack-1/2.png");
        group.addItem("svg/pack-1/3.png");
        group.addItem("svg/pack-1/4.png");
        group.addItem("svg/pack-1/5.png");
        group.addItem("svg/pack-1/6.png");
        group.addItem("svg/pack-1/7.png");
        group.addItem("svg/pack-1/8.png");
        group.addItem("svg/pack-1/9.png");
        group.addItem("svg/pack-1/10.png");
        group.addItem("svg/pack-1/11.png");
        group.addItem("svg/pack-1/12.png");
        group.addItem("svg/pack-1/13.png");
        group.addItem("svg/pack-1/14.png");
        group.addItem("svg/pack-1/15.png");
        group.addItem("svg/pack-1/16.png");
        group.addItem("svg/pack-1/17.png");
        group.addItem("svg/pack-1/18.png");
        group.addItem("svg/pack-1/19.png");
        group.addItem("svg/pack-1/20.png");
        group.addItem("svg/pack-1/21.png");
        // Adds the first group, which holds 21 items, pack-1/1 to pack-1/21.
        stickers.add(group);

        // The group variable is reused for each new pack; the list keeps references to earlier
        // groups, so reassigning it does not affect entries already added.
        group = new PhotoSvgGroup();
        group.setColor(0x00ffffff);
        group.setColumnsCount(3);
        group.setForShare(false);
        group.setFree(true);
        group.setPrice(null);
        group.setSystemName(null);
        group.setCover("svg/pack-8/2.png");
        group.addItem("svg/pack-8/1.png");
        group.addItem("svg/pack-8/2.png");
        group.addItem("svg/pack-8/3.png");
        group.addItem("svg/pack-8/4.png");
        group.addItem("svg/pack-8/5.png");
        group.addItem("svg/pack-8/6.png");
        group.addItem("svg/pack-8/7.png");
        group.addItem("svg/pack-8/8.png");
        group.addItem("svg/pack-8/9.png");
        group.addItem("svg/pack-8/10.png");
        group.addItem("svg/pack-8/11.png");
        group.addItem("svg/pack-8/12.png");
        group.addItem("svg/pack-8/13.png");
        group.addItem("svg/pack-8/14.png");
        group.addItem("svg/pack-8/15.png");
        group.addItem("svg/pack-8/16.png");
        group.addItem("svg/pack-8/17.png");
        group.addItem("svg/pack-8/18.png");
        stickers.add(group);

        group = new PhotoSvgGroup();
        // Opaque white, unlike the transparent colour of the first two groups.
        group.setColor(0xffffffff);
        group.setColumnsCount(3);
        group.setForShare(false);
        group.setFree(true);
        group.setPrice(null);
        group.setSystemName(null);
        group.setCover("svg/pack-12/6.png");
        group.addItem("svg/pack-12/1.png");
        group.addItem("svg/pack-12/2.png");
        group.addItem("svg/pack-12/3.png");
        group.addItem("svg/pack-12/4.png");
        group.addItem("svg/pack-12/5.png");
        group.addItem("svg/pack-12/6.png");
        group.addItem("svg/pack-12/7.png");
        group.addItem("svg/pack-12/8.png");
        group.addItem("svg/pack-12/9.png");
        group.addItem("svg/pack-12/10.png");
        group.addItem("svg/pack-12/11.png");
        group.addItem("svg/pack-12/12.png");
        group.addItem("svg/pack-12/13.png");
        group.addItem("svg/pack-12/14.png");
        group.addItem("svg/pack-12/15.png");
        group.addItem("svg/pack-12/16.png");
        group.addItem("svg/pack-12/17.png");
        group.addItem("svg/pack-12/18.png");
        group.addItem("svg/pack-12/19.png");
        group.addItem("svg/pack-12/20.png");
        group.addItem("svg/pack-12/21.png");
        group.addItem("svg/pack-12/22.png");
        group.addItem("svg/pack-12/23.png");
        group.addItem("svg/pack-12/24.png");
        group.addItem("svg/pack-12/25.png");
        group.addItem("svg/pack-12/26.png");
        group.addItem("svg/pack-12/27.png");
        group.addItem("svg/pack-12/28.png");
        group.addItem("svg/pack-12/29.png");
        group.addItem("svg/pack-12/30.png");
        group.addItem("svg/pack-12/31.png");
        group.addItem("svg/pack-12/32.png");
        group.addItem("svg/pack-12/33.png");
        group.addItem("svg/pack-12/34.png");
        group.addItem("svg/pack-12/35.png");
        group.addItem("svg/pack-12/36.png");
        group.addItem("svg/pack-12/37.png");
        group.addItem("svg/pack-12/38.png");
        group.addItem("svg/pack-12/39.png");
        group.addItem("svg/pack-12/40.png");
        group.addItem("svg/pack-12/41.png");
        group.addItem("svg/pack-12/42.png");
        group.addItem("svg/pack-12/43.png");
        group.addItem("svg/pack-12/44.png");
        group.addItem("svg/pack-12/45.png");
        group.addItem("svg/pack-12/46.png");
        group.addItem("svg/pack-12/47.png");
        group.addItem("svg/pack-12/48.png");
        group.addItem("svg/pack-12/49.png");
        group.addItem("svg/pack-12/50.png");
        group.addItem("svg/pack-12/51.png");
        group.addItem("svg/pack-12/52.png");
        group.addItem("svg/pack-12/53.png");
        group.addItem("svg/pack-12/54.png");
        // This group holds 54 items, pack-12/1 to pack-12/54.
        stickers.add(group);

        group = new PhotoSvgGroup();
        group.setColor(0x00ffffff);
        group.setColumnsCount(3);
        group.setForShare(false);
        group.setFree(true);
        group.setPrice(null);
        // The first named group; removeUntimedGroup compares this value with the system names of
        // the after-products in settings, so renaming it changes which date rule applies.
        group.setSystemName("stickers_kiss");
        group.setCover("svg/pack-13/7.png");
        group.addItem("svg/pack-13/1.png");
        group.addItem("svg/pack-13/2.png");
        group.addItem("svg/pack-13/3.png");
        group.addItem("svg/pack-13/4.png");
        group.addItem("svg/pack-13/5.png");
        group.addItem("svg/pack-13/6.png");
        group.addItem("svg/pack-13/7.png");
        group.addItem("svg/pack-13/8.png");
        group.addItem("svg/pack-13/9.png");
        group.addItem("svg/pack-13/10.png");
        group.addItem("svg/pack-13/11.png");
        group.addItem("svg/pack-13/12.png");
        group.addItem("svg/pack-13/13.png");
        group.addItem("svg/pack-13/14.png");
        group.addItem("svg/pack-13/15.png");
        group.addItem("svg/pack-13/16.png");
        group.addItem("svg/pack-13/17.png");
        group.addItem("svg/pack-13/18.png");
        group.addItem("svg/pack-13/19.png");
        group.addItem("svg/pack-13/20.png");
        group.addItem("svg/pack-13/21.png");
        group.addItem("svg/pack-13/22.png");
        group.addItem("svg/pack-13/23.png");
        group.addItem("svg/pack-13/24.png");
        group.addItem("svg/pack-13/25.png");
        group.addItem("svg/pack-13/26.png");
        group.addItem("svg/pack-13/27.png");
        group.addItem("svg/pack-13/28.png");
        group.addItem("svg/pack-13/29.png");
        group.addItem("svg/pack-13/30.png");
        group.addItem("svg/pack-13/31.png");
        group.addItem("svg/pack-13/32.png");
        group.addItem("svg/pack-13/33.png");
        group.addItem("svg/pack-13/34.png");
        group.addItem("svg/pack-13/35.png");
        group.addItem("svg/pack-13/36.png");
        group.addItem("svg/pack-13/37.png");
        group.addItem("svg/pack-13/38.png");
        group.addItem("svg/pack-13/39.png");
        stickers.add(group);

        group = new PhotoSvgGroup();
        group.setColor(0xffffffff);
        group.setColumnsCount(3);
        group.setForShare(false);
        group.setFree(true);
        group.setPrice(null);
        group.setSystemName("stickers_baby");
        group.setCover("svg/pack-14/17.png");
        group.addItem("svg/pack-14/1.png");
        group.addItem("svg/pack-14/2.png");
        group.addItem("svg/pack-14/3.png");
        group.addItem("svg/pack-14/4.png");
        group.addItem("svg/pack-14/5.png");
        group.addItem("svg/pack-14/6.png");
        group.addItem("svg/pack-14/7.png");
        group.addItem("svg/pack-14/8.png");
        group.addItem("svg/pack-14/9.png");
        group.addItem("svg/pack-14/10.png");
        group.addItem("svg/pack-14/11.png");
        group.addItem("svg/pack-14/12.png");
        group.addItem("svg/pack-14/13.png");
        group.addItem("svg/pack-14/14.png");
        group.addItem("svg/pack-14/15.png");
        group.addItem("svg/pack-14/16.png");
        group.addItem("svg/pack-14/17.png");
        group.addItem("svg/pack-14/18.png");
        group.addItem("svg/pack-14/19.png");
        group.addItem("svg/pack-14/20.png");
        group.addItem("svg/pack-14/21.png");
        group.addItem("svg/pack-14/22.png");
        group.addItem("svg/pack-14/23.png");
        group.addItem("svg/pack-14/24.png");
        group.addItem("svg/pack-14/25.png");
        group.addItem("svg/pack-14/26.png");
        group.addItem("svg/pack-14/27.png");
        group.addItem("svg/pack-14/28.png");
        group.addItem("svg/pack-14/29.png");
        group.addItem("svg/pack-14/30.png");
        group.addItem("svg/pack-14/31.png");
        group.addItem("svg/pack-14/32.png");
        group.addItem("svg/pack-14/33.png");
        stickers.add(group);

        group = new PhotoSvgGroup();
        // The only group with opaque black (alpha ff, RGB 000000) as its colour.
        group.setColor(0xFF000000);
        group.setColumnsCount(3);
        group.setForShare(false);
        group.setFree(true);
        group.setPrice(null);
        // Besides building the buy key, getStickers passes this name to isPurchased, so it has to
        // match the product identifier that the purchase manager knows.
        group.setSystemName("stickers_pack_hipster1");
        group.setCover("svg/pack-2/16.png");
        group.addItem("svg/pack-2/1.png");
        group.addItem("svg/pack-2/2.png");
        group.addItem("svg/pack-2/3.png");
        group.addItem("svg/pack-2/4.png");
        group.addItem("svg/pack-2/5.png");
        group.addItem("svg/pack-2/6.png");
        group.addItem("svg/pack-2/7.png");
        group.addItem("svg/pack-2/8.png");
        group.addItem("svg/pack-2/9.png");
        group.addItem("svg/pack-2/10.png");
        group.addItem("svg/pack-2/11.png");
        group.addItem("svg/pack-2/12.png");
        group.addItem("svg/pack-2/13.png");
        group.addItem("svg/pack-2/14.png");
        group.addItem("svg/pack-2/15.png");
        group.addItem("svg/pack-2/16.png");
        group.addItem("svg/pack-2/17.png");
        group.addItem("svg/pack-2/18.png");
        group.addItem("svg/pack-2/19.png");
        group.addItem("svg/pack-2/20.png");
        group.addItem("svg/pack-2/21.png");
        group.addItem("svg/pack-2/22.png");
        group.addItem("svg/pack-2/23.png");
        group.addItem("svg/pack-2/24.png");
        group.addItem("svg/pack-2/25.png");
        group.addItem("svg/pack-2/26.png");
        group.addItem("svg/pack-2/27.png");
        group.addItem("svg/pack-2/28.png");
        group.addItem("svg/pack-2/29.png");
        group.addItem("svg/pack-2/30.png");
        group.addItem("svg/pack-2/31.png");
        group.addItem("svg/pack-2/32.png");
        group.addItem("svg/pack-2/33.png");
        group.addItem("svg/pack-2/34.png");
        group.addItem("svg/pack-2/35.png");
        group.addItem("svg/pack-2/36.png");
        group.addItem("svg/pack-2/37.png");
        group.addItem("svg/pack-2/38.png");
        group.addItem("svg/pack-2/39.png");
        group.addItem("svg/pack-2/40.png");
        group.addItem("svg/pack-2/41.png");
        group.addItem("svg/pack-2/42.png");
        group.addItem("svg/pack-2/43.png");
        group.addItem("svg/pack-2/44.png");
        group.addItem("svg/pack-2/45.png");
        group.addItem("svg/pack-2/46.png");
        group.addItem("svg/pack-2/47.png");
        group.addItem("svg/pack-2/48.png");
        group.addItem("svg/pack-2/49.png");
        group.addItem("svg/pack-2/50.png");
        group.addItem("svg/pack-2/51.png");
        stickers.add(group);

        group = new PhotoSvgGroup();
        group.setColor(0x00ffffff);
        // Four columns, the only group not laid out in three.
        group.setColumnsCount(4);
        group.setForShare(false);
        group.setFree(true);
        group.setPrice(null);
        group.setSystemName("stickers_pack_decorate");
        group.setCover("svg/pack-10/13.png");
        group.addItem("svg/pack-10/1.png");
        group.addItem("svg/pack-10/2.png");
        group.addItem("svg/pack-10/3.png");
        group.addItem("svg/pack-10/4.png");
        group.addItem("svg/pack-10/5.png");
        group.addItem("svg/pack-10/6.png");
        group.addItem("svg/pack-10/7.png");
        group.addItem("svg/pack-10/8.png");
        group.addItem("svg/pack-10/9.png");
        group.addItem("svg/pack-10/10.png");
        group.addItem("svg/pack-10/11.png");
        group.addItem("svg/pack-10/12.png");
        group.addItem("svg/pack-10/13.png");
        group.addItem("svg/pack-10/14.png");
        group.addItem("svg/pack-10/15.png");
        group.addItem("svg/pack-10/16.png");
        group.addItem("svg/pack-10/17.png");
        group.addItem("svg/pack-10/18.png");
        group.addItem("svg/pack-10/19.png");
        group.addItem("svg/pack-10/20.png");
        group.addItem("svg/pack-10/21.png");
        group.addItem("svg/pack-10/22.png");
        group.addItem("svg/pack-10/23.png");
        group.addItem("svg/pack-10/24.png");
        group.addItem("svg/pack-10/25.png");
        group.addItem("svg/pack-10/26.png");
        group.addItem("svg/pack-10/27.png");
        group.addItem("svg/pack-10/28.png");
        group.addItem("svg/pack-10/29.png");
        group.addItem("svg/pack-10/30.png");
        group.addItem("svg/pack-10/31.png");
        group.addItem("svg/pack-10/32.png");
        group.addItem("svg/pack-10/33.png");
        group.addItem("svg/pack-10/34.png");
        group.addItem("svg/pack-10/35.png");
        group.addItem("svg/pack-10/36.png");
        group.addItem("svg/pack-10/37.png");
        group.addItem("svg/pack-10/38.png");
        group.addItem("svg/pack-10/39.png");
        group.addItem("svg/pack-10/40.png");
        group.addItem("svg/pack-10/41.png");
        group.addItem("svg/pack-10/42.png");
        group.addItem("svg/pack-10/43.png");
        group.addItem("svg/pack-10/44.png");
        group.addItem("svg/pack-10/45.png");
        group.addItem("svg/pack-10/46.png");
        group.addItem("svg/pack-10/47.png");
        group.addItem("svg/pack-10/48.png");
        group.addItem("svg/pack-10/49.png");
        group.addItem("svg/pack-10/50.png");
        group.addItem("svg/pack-10/51.png");
        group.addItem("svg/pack-10/52.png");
        group.addItem("svg/pack-10/53.png");
        group.addItem("svg/pack-10/54.png");
        group.addItem("svg/pack-10/55.png");
        group.addItem("svg/pack-10/56.png");
        group.addItem("svg/pack-10/57.png");
        group.addItem("svg/pack-10/58.png");
        group.addItem("svg/pack-10/59.png");
        group.addItem("svg/pack-10/60.png");
        group.addItem("svg/pack-10/61.png");
        group.addItem("svg/pack-10/62.png");
        group.addItem("svg/pack-10/63.png");
        group.addItem("svg/pack-10/64.png");
        group.addItem("svg/pack-10/65.png");
        group.addItem("svg/pack-10/66.png");
        group.addItem("svg/pack-10/67.png");
        group.addItem("svg/pack-10/68.png");
        group.addItem("svg/pack-10/69.png");
        group.addItem("svg/pack-10/70.png");
        group.addItem("svg/pack-10/71.png");
        group.addItem("svg/pack-10/72.png");
        group.addItem("svg/pack-10/73.png");
        group.addItem("svg/pack-10/74.png");
        group.addItem("svg/pack-10/75.png");
        group.addItem("svg/pack-10/76.png");
        group.addItem("svg/pack-10/77.png");
        group.addItem("svg/pack-10/78.png");
        group.addItem("svg/pack-10/79.png");
        group.addItem("svg/pack-10/80.png");
        group.addItem("svg/pack-10/81.png");
        group.addItem("svg/pack-10/82.png");
        group.addItem("svg/pack-10/83.png");
        group.addItem("svg/pack-10/84.png");
        stickers.add(group);

        group = new PhotoSvgGroup();
        group.setColor(0xffffffff);
        group.setColumnsCount(3);
        group.setForShare(false);
        group.setFree(true);
        group.setPrice(null);
        group.setSystemName("stickers_animals");
        // Items for this group come from the pack-11-png folder, unlike the pack-N folders used
        // elsewhere.
        group.setCover("svg/pack-11-png/10.png");
        group.addItem("svg/pack-11-png/1.png");
        group.addItem("svg/pack-11-png/2.png");
        group.addItem("svg/pack-11-png/3.png");
        group.addItem("svg/pack-11-png/4.png");
        group.addItem("svg/pack-11-png/5.png");
        group.addItem("svg/pack-11-png/6.png");
        group.addItem("svg/pack-11-png/7.png");
        group.addItem("svg/pack-11-png/8.png");
        group.addItem("svg/pack-11-png/9.png");
        group.addItem("svg/pack-11-png/10.png");
        group.addItem("svg/pack-11-png/11.png");
        group.addItem("svg/pack-11-png/12.png");
        group.addItem("svg/pack-11-png/13.png");
        group.addItem("svg/pack-11-png/14.png");
        group.addItem("svg/pack-11-png/15.png");
        group.addItem("svg/pack-11-png/16.png");
        group.addItem("svg/pack-11-png/17.png");
        group.addItem("svg/pack-11-png/18.png");
        group.addItem("svg/pack-11-png/19.png");
        group.addItem("svg/pack-11-png/20.png");
        group.addItem("svg/pack-11-png/21.png");
        group.addItem("svg/pack-11-png/22.png");
        group.addItem("svg/pack-11-png/23.png");
        group.addItem("svg/pack-11-png/24.png");
        group.addItem("svg/pack-11-png/25.png");
        group.addItem("svg/pack-11-png/26.png");
        group.addItem("svg/pack-11-png/27.png");
        group.addItem("svg/pack-11-png/28.png");
        group.addItem("svg/pack-11-png/29.png");
        group.addItem("svg/pack-11-png/30.png");
        group.addItem("svg/pack-11-png/31.png");
        group.addItem("svg/pack-11-png/32.png");
        group.addItem("svg/pack-11-png/33.png");
        group.addItem("svg/pack-11-png/34.png");
        group.addItem("svg/pack-11-png/35.png");
        group.addItem("svg/pack-11-png/36.png");
        stickers.add(group);

        group = new PhotoSvgGroup();
        group.setColor(0xffffffff);
        group.setColumnsCount(3);
        group.setForShare(false);
        group.setFree(true);
        group.setPrice(null);
        group.setSystemName("stickers_pack_hipster2");
        group.setCover("svg/pack-3/20.png");
        group.addItem("svg/pack-3/1.png");
        group.addItem("svg/pack-3/2.png");
        group.addItem("svg/pack-3/3.png");
        group.addItem("svg/pack-3/4.png");
        group.addItem("svg/pack-3/5.png");
        group.addItem("svg/pack-3/6.png");
        group.addItem("svg/pack-3/7.png");
        group.addItem("svg/pack-3/8.png");
        group.addItem("svg/pack-3/9.png");
        group.addItem("svg/pack-3/10.png");
        group.addItem("svg/pack-3/11.png");
        group.addItem("svg/pack-3/12.png");
        group.addItem("svg/pack-3/13.png");
        group.addItem("svg/pack-3/14.png");
        group.addItem("svg/pack-3/15.png");
        group.addItem("svg/pack-3/16.png");
        group.addItem("svg/pack-3/17.png");
        group.addItem("svg/pack-3/18.png");
        group.addItem("svg/pack-3/19.png");
        group.addItem("svg/pack-3/20.png");
        group.addItem("svg/pack-3/21.png");
        group.addItem("svg/pack-3/22.png");
        group.addItem("svg/pack-3/23.png");
        group.addItem("svg/pack-3/24.png");
        group.addItem("svg/pack-3/25.png");
        group.addItem("svg/pack-3/26.png");
        group.addItem("svg/pack-3/27.png");
        group.addItem("svg/pack-3/28.png");
        group.addItem("svg/pack-3/29.png");
        group.addItem("svg/pack-3/30.png");
        group.addItem("svg/pack-3/31.png");
        group.addItem("svg/pack-3/32.png");
        group.addItem("svg/pack-3/33.png");
        group.addItem("svg/pack-3/34.png");
        group.addItem("svg/pack-3/35.png");
        group.addItem("svg/pack-3/36.png");
        group.addItem("svg/pack-3/37.png");
        group.addItem("svg/pack-3/38.png");
        group.addItem("svg/pack-3/39.png");
        stickers.add(group);

        group = new PhotoSvgGroup();
        group.setColor(0xffffffff);
        group.setColumnsCount(3);
        group.setForShare(false);
        group.setFree(true);
        group.setPrice(null);
        group.setSystemName("stickers_pack_love");
        // Cover is the first item, pack-4/1.
        group.setCover("svg/pack-4/1.png");
        group.addItem("svg/pack-4/1.png");
        group.addItem("svg/pack-4/2.png");
        group.addItem("svg/pack-4/3.png");
        group.addItem("svg/pack-4/4.png");
        group.addItem("svg/pack-4/5.png");
        group.addItem("svg/pack-4/6.png");
        group.addItem("svg/pack-4/7.png");
        group.addItem("svg/pack-4/8.png");
        group.addItem("svg/pack-4/9.png");
        group.addItem("svg/pack-4/10.png");
        group.addItem("svg/pack-4/11.png");
        group.addItem("svg/pack-4/12.png");
        group.addItem("svg/pack-4/13.png");
        group.addItem("svg/pack-4/14.png");
        group.addItem("svg/pack-4/15.png");
        group.addItem("svg/pack-4/16.png");
        group.addItem("svg/pack-4/17.png");
        group.addItem("svg/pack-4/18.png");
        group.addItem("svg/pack-4/19.png");
        group.addItem("svg/pack-4/20.png");
        group.addItem("svg/pack-4/21.png");
        stickers.add(group);

        group = new PhotoSvgGroup();
        group.setColor(0xffffffff);
        group.setColumnsCount(3);
        group.setForShare(false);
        group.setFree(true);
        group.setPrice(null);
        group.setSystemName("stickers_pack_speech");
        group.setCover("svg/pack-5/24.png");
        group.addItem("svg/pack-5/1.png");
        group.addItem("svg/pack-5/2.png");
        group.addItem("svg/pack-5/3.png");
        group.addItem("svg/pack-5/4.png");
        group.addItem("svg/pack-5/5.png");
        group.addItem("svg/pack-5/6.png");
        group.addItem("svg/pack-5/7.png");
        group.addItem("svg/pack-5/8.png");
        group.addItem("svg/pack-5/9.png");
        group.addItem("svg/pack-5/10.png");
        group.addItem("svg/pack-5/11.png");
        group.addItem("svg/pack-5/12.png");
        group.addItem("svg/pack-5/13.png");
        group.addItem("svg/pack-5/14.png");
        group.addItem("svg/pack-5/15.png");
        group.addItem("svg/pack-5/16.png");
        group.addItem("svg/pack-5/17.png");
        group.addItem("svg/pack-5/18.png");
        group.addItem("svg/pack-5/19.png");
        group.addItem("svg/pack-5/20.png");
        group.addItem("svg/pack-5/21.png");
        group.addItem("svg/pack-5/22.png");
        group.addItem("svg/pack-5/23.png");
        group.addItem("svg/pack-5/24.png");
        group.addItem("svg/pack-5/25.png");
        group.addItem("svg/pack-5/26.png");
        group.addItem("svg/pack-5/27.png");
        stickers.add(group);

        group = new PhotoSvgGroup();
        group.setColor(0xffffffff);
        group.setColumnsCount(3);
        group.setForShare(false);
        group.setFree(true);
        group.setPrice(null);
        group.setSystemName("stickers_pack_lovestory");
        group.setCover("svg/pack-6/1.png");
        group.addItem("svg/pack-6/1.png");
        group.addItem("svg/pack-6/2.png");
        group.addItem("svg/pack-6/3.png");
        group.addItem("svg/pack-6/4.png");
        group.addItem("svg/pack-6/5.png");
        group.addItem("svg/pack-6/6.png");
        group.addItem("svg/pack-6/7.png");
        group.addItem("svg/pack-6/8.png");
        group.addItem("svg/pack-6/9.png");
        group.addItem("svg/pack-6/10.png");
        group.addItem("svg/pack-6/11.png");
        group.addItem("svg/pack-6/12.png");
        group.addItem("svg/pack-6/13.png");
        group.addItem("svg/pack-6/14.png");
        group.addItem("svg/pack-6/15.png");
        group.addItem("svg/pack-6/16.png");
        group.addItem("svg/pack-6/17.png");
        group.addItem("svg/pack-6/18.png");
        group.addItem("svg/pack-6/19.png");
        group.addItem("svg/pack-6/20.png");
        group.addItem("svg/pack-6/21.png");
        stickers.add(group);

        group = new PhotoSvgGroup();
        group.setColor(0xffffffff);
        group.setColumnsCount(3);
        group.setForShare(false);
        group.setFree(true);
        group.setPrice(null);
        group.setSystemName("stickers_pack_forest");
        group.setCover("svg/pack-7/2.png");
        group.addItem("svg/pack-7/1.png");
        group.addItem("svg/pack-7/2.png");
        group.addItem("svg/pack-7/3.png");
        group.addItem("svg/pack-7/4.png");
        group.addItem("svg/pack-7/5.png");
        group.addItem("svg/pack-7/6.png");
        group.addItem("svg/pack-7/7.png");
        group.addItem("svg/pack-7/8.png");
        group.addItem("svg/pack-7/9.png");
        group.addItem("svg/pack-7/10.png");
        group.addItem("svg/pack-7/11.png");
        group.addItem("svg/pack-7/12.png");
        group.addItem("svg/pack-7/13.png");
        group.addItem("svg/pack-7/14.png");
        group.addItem("svg/pack-7/15.png");
        group.addItem("svg/pack-7/16.png");
        group.addItem("svg/pack-7/17.png");
        group.addItem("svg/pack-7/18.png");
        group.addItem("svg/pack-7/19.png");
        group.addItem("svg/pack-7/20.png");
        group.addItem("svg/pack-7/21.png");
        group.addItem("svg/pack-7/22.png");
        group.addItem("svg/pack-7/23.png");
        group.addItem("svg/pack-7/24.png");
        group.addItem("svg/pack-7/25.png");
        group.addItem("svg/pack-7/26.png");
        group.addItem("svg/pack-7/27.png");
        stickers.add(group);


        group = new PhotoSvgGroup();
        group.setColor(0xffffffff);
        group.setColumnsCount(3);
        group.setForShare(false);
        group.setFree(true);
        group.setPrice(null);
        group.setSystemName("stickers_pack_cake");
        group.setCover("svg/pack-9/6.png");
        group.addItem("svg/pack-9/1.png");
        group.addItem("svg/pack-9/2.png");
        group.addItem("svg/pack-9/3.png");
        group.addItem("svg/pack-9/4.png");
        group.addItem("svg/pack-9/5.png");
        group.addItem("svg/pack-9/6.png");
        group.addItem("svg/pack-9/7.png");
        group.addItem("svg/pack-9/8.png");
        group.addItem("svg/pack-9/9.png");
        group.addItem("svg/pack-9/10.png");
        group.addItem("svg/pack-9/11.png");
        group.addItem("svg/pack-9/12.png");
        group.addItem("svg/pack-9/13.png");
        group.addItem("svg/pack-9/14.png");
        group.addItem("svg/pack-9/15.png");
        group.addItem("svg/pack-9/16.png");
        group.addItem("svg/pack-9/17.png");
        group.addItem("svg/pack-9/18.png");
        group.addItem("svg/pack-9/19.png");
        group.addItem("svg/pack-9/20.png");
        group.addItem("svg/pack-9/21.png");
        group.addItem("svg/pack-9/22.png");
        group.addItem("svg/pack-9/23.png");
        group.addItem("svg/pack-9/24.png");
        group.addItem("svg/pack-9/25.png");
        group.addItem("svg/pack-9/26.png");
        group.addItem("svg/pack-9/27.png");
        group.addItem("svg/pack-9/28.png");
        group.addItem("svg/pack-9/29.png");
        group.addItem("svg/pack-9/30.png");
        stickers.add(group);


        // Groups are added to the returned list in pack order 1, 8, 12, 13, 14, 2, 10, 11, 3, 4,
        // 5, 6, 7, 9, not by pack number.
        return stickers;
    }

    /**
     * Key of the bought flag, for example system name "stickers_kiss" gives
     * "KEY_STICKER_BUY_stickers_kiss".
     */
    private String getKeyBuy(PhotoSvgGroup group) {
        return KEY_STICKER_BUY_PREFIX + group.getSystemName();
    }

    /**
     * Builds the share key from the group's cover path with two regex replaceAll passes; because
     * the key depends on the cover and not on the system name, onStickerShared works even for
     * groups without a system name.
     */
    private String getKeySahre(PhotoSvgGroup group) {
        return KEY_STICKER_SHARE_PREFIX + group.getCover()
                .replaceAll("/", "_")
                .replaceAll(".", "_");
    }

    /**
     * Public entry point: builds a fresh catalogue, raises each group's access from stored flags
     * and purchases, then filters by purchase date. Unlocks are made on the new objects only, so
     * the result is correct only because the flags were saved to settings earlier.
     */
    public List<PhotoSvgGroup> getStickers() {
        List<PhotoSvgGroup> stickers = getInitStickers();
        // Two separate settings switches can open everything; either one is enough to unlock every
        // locked or share-gated group below.
        boolean isAllOpened = settings.isAllFree();
        if (settings.isProductsFree()) isAllOpened = true;
        // A single manager serves the whole loop, so every group's purchase check in this build
        // reads from the same instance.
        PhotoPurchaseManager manager = new PhotoPurchaseManager(context);
        for (PhotoSvgGroup group : stickers) {
            // Only locked groups are checked; a group unlocks if its buy flag is stored, if
            // everything is open, or if its system name is reported as purchased.
            if (!group.isFree()) {
                // Defaults to false when the key was never written, so a group that was never
                // bought stays locked unless another condition opens it.
                boolean isBuy = settings.getBoolean(getKeyBuy(group), false);
                boolean isPurchased = manager.isPurchased(group.getSystemName());
                if (isBuy || isAllOpened || isPurchased) {
                    group.setFree(true);
                }
            }
            // The share check runs separately from the free check, so a group can be both locked
            // and share-gated and have each state lifted by different conditions.
            if (group.isForShare()) {
                boolean isShare = settings.getBoolean(getKeySahre(group), false);
                // Overwrites the instance field on each share-gated group, so its value after the
                // loop comes from the last such group.
                isPurchaseExist = manager.isPurchased(group.getSystemName());
                if (isShare || isAllOpened || isPurchaseExist) {
                    // Lifting the share gate does not mark the group free here; only
                    // onStickerShared sets both flags.
                    group.setForShare(false);
                }
            }
        }
        // Runs after unlocking, so even an unlocked group may still be dropped by the date filter.
        removeUntimedGroup(stickers);
        return stickers;
    }

    /**
     * Records a purchase: marks the given object free and stores the buy flag so later getStickers
     * calls unlock the group again.
     */
    public void onStickerByed(PhotoSvgGroup group) {
        // Groups without a system name are ignored, because their buy key would not identify a
        // single pack.
        if (group != null && !TextUtils.isEmpty(group.getSystemName())) {
            group.setFree(true);
            // Only the flag is stored; the share gate of this object is left as it was.
            settings.setBoolean(getKeyBuy(group), true);
        }
    }

    /**
     * Records a share: clears both gates on the given object and stores the share flag keyed by
     * its cover path.
     */
    public void onStickerShared(PhotoSvgGroup group) {
        if (group != null) {
            // Unlike getStickers, which only clears the share gate, this also marks the object
            // free for the rest of its use.
            group.setFree(true);
            group.setForShare(false);
            settings.setBoolean(getKeySahre(group), true);
        }
    }

    /**
     * Removes groups in place when the user holds one of the two banner products and a matching
     * after-product became available later than that purchase. Nothing is removed in the pro
     * build, without a banner model, without after-products, or when neither product is purchased.
     */
    private void removeUntimedGroup(List<PhotoSvgGroup> groups) {
        // A boolean resource decides the build type; in the pro build the list is returned
        // untouched.
        if (!context.getResources().getBoolean(R.bool.isProVersion)) {
            UpgradeBannerModel bannerModel = settings.getUpgradeBannerModel();
            if (bannerModel != null) {
                List<PhotoConfig.AfterProduct> products = settings.getAfterProducts();
                // An empty or null product list means no group has a date to compare, so the
                // method returns without changes.
                if (products != null && products.size() > 0) {
                    PhotoPurchaseManager manager = new PhotoPurchaseManager(context);
                    // Purchase dates of the two banner products, in whatever time unit the
                    // purchase manager returns; they are only compared with the after-product
                    // dates.
                    long validationFromStickers = manager.getPurchaseDate(
                            bannerModel.getProduct_id());
                    long validationFromOtherStickers = manager.getPurchaseDate(
                            bannerModel.getProduct_sale_id());
                    boolean isPurchaseStickers = manager.isPurchased(
                            bannerModel.getProduct_id());
                    boolean isPurchaseOtherStickers = manager.isPurchased(
                            bannerModel.getProduct_sale_id());
                    // If neither banner product is owned, every group stays, even when
                    // after-product dates exist.
                    if (isPurchaseStickers || isPurchaseOtherStickers) {
                        for (int i = 0; i < groups.size(); i++) {
                            PhotoSvgGroup group = groups.get(i);
                            if (group != null) {
                                // Zero means no matching after-product was found, so the group is
                                // kept unless a purchase date is negative.
                                long fromDate = 0;
                                // The loop does not stop at the first match, so if several
                                // after-products share a system name, the date of the last one
                                // wins.
                                for (PhotoConfig.AfterProduct product : products) {
                                    if (product != null) {
                                        String sysName = product.getSystemName();
                                        if (!TextUtils.isEmpty(sysName)) {
                                            // The group's name may be null; equals then returns
                                            // false, so such groups always keep fromDate at zero.
                                            if (sysName.equals(group.getSystemName())) {
                                                fromDate = product.getFromDate();
                                            }
                                        }
                                    }
                                }
                                // Hide packs that became available only after the user's purchase date
                                if (isPurchaseStickers && fromDate > validationFromStickers) {
                                    // Example: the banner product was bought at 1000 and the
                                    // matching after-product has fromDate 2000; 2000 > 1000, so
                                    // the group is removed.
                                    groups.remove(i);
                                    // Removal shifts later entries one place left, so stepping the
                                    // index back makes the next pass look at the element that
                                    // moved into position i.
                                    i--;
                                } else if (isPurchaseOtherStickers && fromDate > validationFromOtherStickers) {
                                    groups.remove(i);
                                    i--;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
