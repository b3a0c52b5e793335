/*
 * Builds the fixed catalogue of background images for the editor as a list of PhotoBackgroundItem
 * objects. Each item holds an asset path, a preview path, a free flag, an old pack name, a
 * purchase SKU and an integer repeat count. getBackgrounds creates a new list on every call, and
 * getBackgroundsWithPurchases takes that list and marks each entry free before returning it. No
 * state is kept between calls, so the two methods can be called in any order and any number of
 * times, and callers own and may change the lists they get back.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoPurchaseManager;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;

/**
 * Holds no fields besides a constant, so any instance behaves the same as any other.
 */
public class PhotoBackgroundFactory {


	/**
	 * Passed as the sku argument to every item built in getBackgrounds, so all 103 backgrounds
	 * share one SKU; the per-pack names such as bg_pack_1 go into the skuOld argument instead.
	 */
	public static final String SINGLE_PURCHASE_SKU = "backgrounds_pack";



	///////////////////////////////////////////////////////////////////////////
	// Public
	///////////////////////////////////////////////////////////////////////////

	public List<PhotoBackgroundItem> getBackgroundsWithPurchases(Context context) {
		new SettingsApp(context);
		new PhotoPurchaseManager(context);
		// Gets a freshly built list, so changing its items here cannot affect lists returned by
		// earlier or later calls.
		List<PhotoBackgroundItem> items = getBackgrounds();

		// Every background is unlocked regardless of purchases
		for (PhotoBackgroundItem item : items) {
            // setFree overwrites the flag unconditionally, so the result does not depend on the
            // value each constructor was given.
            item.setFree(true);
		}

		// The returned list is a mutable ArrayList owned by the caller, and on no path is it empty
		// or null.
		return items;
	}

	/**
	 * Builds a new ArrayList of 103 items in the exact order of the add calls below, which is the
	 * order a caller sees. Packs are not added in numeric order: pack-7 follows pack-2, so indices
	 * 0 to 1 are pack-1, 2 to 4 pack-2, 5 to 12 pack-7 and 13 to 20 pack-3. Every item is
	 * constructed with isFree true and SINGLE_PURCHASE_SKU as its SKU.
	 */
	public List<PhotoBackgroundItem> getBackgrounds() {

		List<PhotoBackgroundItem> items = new ArrayList<>();

		// Five-argument constructor: the one path serves as both the large and the preview URI.
		// The arguments after the free flag are the old pack name, then the SKU, then the repeat
		// count, here 4.
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-1/Vintage_seamless_patterns-01.jpg", true, "bg_pack_1", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-1/Vintage_seamless_patterns-02.jpg", true, "bg_pack_1", SINGLE_PURCHASE_SKU, 4));


		// pack-2 has three entries, at indices 2 to 4, all with repeat count 4 and old pack name
		// bg_pack_2.
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-2/seamlesstexture15_500_s.jpg", true, "bg_pack_2", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-2/seamlesstexture25_500_s.jpg", true, "bg_pack_2", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-2/seamlesstexture26_500_s.jpg", true, "bg_pack_2", SINGLE_PURCHASE_SKU, 4));

        // The six-argument form takes large and preview paths separately; here both are the same
        // string, so the result equals the five-argument form. pack-7 has an empty old pack name
        // and repeat count 3, and fills indices 5 to 12.
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-7/1.jpg", "assets://backgrounds/pack-7/1.jpg", true, "", SINGLE_PURCHASE_SKU, 3));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-7/2.jpg", "assets://backgrounds/pack-7/2.jpg", true, "", SINGLE_PURCHASE_SKU, 3));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-7/3.jpg", "assets://backgrounds/pack-7/3.jpg", true, "", SINGLE_PURCHASE_SKU, 3));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-7/4.jpg", "assets://backgrounds/pack-7/4.jpg", true, "", SINGLE_PURCHASE_SKU, 3));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-7/5.jpg", "assets://backgrounds/pack-7/5.jpg", true, "", SINGLE_PURCHASE_SKU, 3));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-7/6.jpg", "assets://backgrounds/pack-7/6.jpg", true, "", SINGLE_PURCHASE_SKU, 3));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-7/7.jpg", "assets://backgrounds/pack-7/7.jpg", true, "", SINGLE_PURCHASE_SKU, 3));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-7/8.jpg", "assets://backgrounds/pack-7/8.jpg", true, "", SINGLE_PURCHASE_SKU, 3));


		// pack-3 through pack-6 follow the pattern of pack-7 but carry a per-pack old name and
		// repeat count 4; pack-3 fills indices 13 to 20.
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-3/1.jpg", "assets://backgrounds/pack-3/1.jpg", true, "bg_pack_3", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-3/2.jpg", "assets://backgrounds/pack-3/2.jpg", true, "bg_pack_3", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-3/3.jpg", "assets://backgrounds/pack-3/3.jpg", true, "bg_pack_3", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-3/4.jpg", "assets://backgrounds/pack-3/4.jpg", true, "bg_pack_3", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-3/5.jpg", "assets://backgrounds/pack-3/5.jpg", true, "bg_pack_3", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-3/6.jpg", "assets://backgrounds/pack-3/6.jpg", true, "bg_pack_3", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-3/7.jpg", "assets://backgrounds/pack-3/7.jpg", true, "bg_pack_3", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-3/8.jpg", "assets://backgrounds/pack-3/8.jpg", true, "bg_pack_3", SINGLE_PURCHASE_SKU, 4));

		// pack-4 fills indices 21 to 28.
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-4/1.jpg", "assets://backgrounds/pack-4/1.jpg", true, "bg_pack_4", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-4/2.jpg", "assets://backgrounds/pack-4/2.jpg", true, "bg_pack_4", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-4/3.jpg", "assets://backgrounds/pack-4/3.jpg", true, "bg_pack_4", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-4/4.jpg", "assets://backgrounds/pack-4/4.jpg", true, "bg_pack_4", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-4/5.jpg", "assets://backgrounds/pack-4/5.jpg", true, "bg_pack_4", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-4/6.jpg", "assets://backgrounds/pack-4/6.jpg", true, "bg_pack_4", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-4/7.jpg", "assets://backgrounds/pack-4/7.jpg", true, "bg_pack_4", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-4/8.jpg", "assets://backgrounds/pack-4/8.jpg", true, "bg_pack_4", SINGLE_PURCHASE_SKU, 4));

		// pack-5 fills indices 29 to 36.
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-5/1.jpg", "assets://backgrounds/pack-5/1.jpg", true, "bg_pack_5", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-5/2.jpg", "assets://backgrounds/pack-5/2.jpg", true, "bg_pack_5", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-5/3.jpg", "assets://backgrounds/pack-5/3.jpg", true, "bg_pack_5", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-5/4.jpg", "assets://backgrounds/pack-5/4.jpg", true, "bg_pack_5", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-5/5.jpg", "assets://backgrounds/pack-5/5.jpg", true, "bg_pack_5", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-5/6.jpg", "assets://backgrounds/pack-5/6.jpg", true, "bg_pack_5", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-5/7.jpg", "assets://backgrounds/pack-5/7.jpg", true, "bg_pack_5", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-5/8.jpg", "assets://backgrounds/pack-5/8.jpg", true, "bg_pack_5", SINGLE_PURCHASE_SKU, 4));

		// pack-6 has ten entries, at indices 37 to 46. Its file names use two digits, 01 to 10,
		// unlike the plain 1 to 8 of packs 3 to 5.
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-6/Curly_patterns_2-01.jpg", "assets://backgrounds/pack-6/Curly_patterns_2-01.jpg", true, "bg_pack_6", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-6/Curly_patterns_2-02.jpg", "assets://backgrounds/pack-6/Curly_patterns_2-02.jpg", true, "bg_pack_6", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-6/Curly_patterns_2-03.jpg", "assets://backgrounds/pack-6/Curly_patterns_2-03.jpg", true, "bg_pack_6", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-6/Curly_patterns_2-04.jpg", "assets://backgrounds/pack-6/Curly_patterns_2-04.jpg", true, "bg_pack_6", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-6/Curly_patterns_2-05.jpg", "assets://backgrounds/pack-6/Curly_patterns_2-05.jpg", true, "bg_pack_6", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-6/Curly_patterns_2-06.jpg", "assets://backgrounds/pack-6/Curly_patterns_2-06.jpg", true, "bg_pack_6", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-6/Curly_patterns_2-07.jpg", "assets://backgrounds/pack-6/Curly_patterns_2-07.jpg", true, "bg_pack_6", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-6/Curly_patterns_2-08.jpg", "assets://backgrounds/pack-6/Curly_patterns_2-08.jpg", true, "bg_pack_6", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-6/Curly_patterns_2-09.jpg", "assets://backgrounds/pack-6/Curly_patterns_2-09.jpg", true, "bg_pack_6", SINGLE_PURCHASE_SKU, 4));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-6/Curly_patterns_2-10.jpg", "assets://backgrounds/pack-6/Curly_patterns_2-10.jpg", true, "bg_pack_6", SINGLE_PURCHASE_SKU, 4));

		// From pack-8 on, files are PNG rather than JPEG and the old pack name is empty. pack-8
		// has seven entries at indices 47 to 53 with repeat count 7.
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-8/1.png", "assets://backgrounds/pack-8/1.png", true, "", SINGLE_PURCHASE_SKU, 7));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-8/2.png", "assets://backgrounds/pack-8/2.png", true, "", SINGLE_PURCHASE_SKU, 7));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-8/3.png", "assets://backgrounds/pack-8/3.png", true, "", SINGLE_PURCHASE_SKU, 7));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-8/4.png", "assets://backgrounds/pack-8/4.png", true, "", SINGLE_PURCHASE_SKU, 7));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-8/5.png", "assets://backgrounds/pack-8/5.png", true, "", SINGLE_PURCHASE_SKU, 7));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-8/6.png", "assets://backgrounds/pack-8/6.png", true, "", SINGLE_PURCHASE_SKU, 7));
		items.add(new PhotoBackgroundItem("assets://backgrounds/pack-8/7.png", "assets://backgrounds/pack-8/7.png", true, "", SINGLE_PURCHASE_SKU, 7));

        // pack-9 goes back to the five-argument form, so the preview equals the large path. It has
        // five entries at indices 54 to 58, with repeat count 4.
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-9/1.png", true, "", SINGLE_PURCHASE_SKU, 4));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-9/2.png", true, "", SINGLE_PURCHASE_SKU, 4));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-9/3.png", true, "", SINGLE_PURCHASE_SKU, 4));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-9/4.png", true, "", SINGLE_PURCHASE_SKU, 4));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-9/5.png", true, "", SINGLE_PURCHASE_SKU, 4));

        // pack-10 has six entries at indices 59 to 64, with repeat count 3.
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-10/1.png", true, "", SINGLE_PURCHASE_SKU, 3));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-10/2.png", true, "", SINGLE_PURCHASE_SKU, 3));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-10/3.png", true, "", SINGLE_PURCHASE_SKU, 3));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-10/4.png", true, "", SINGLE_PURCHASE_SKU, 3));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-10/5.png", true, "", SINGLE_PURCHASE_SKU, 3));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-10/6.png", true, "", SINGLE_PURCHASE_SKU, 3));

        // pack-11 has six entries at indices 65 to 70, with repeat count 4.
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-11/1.png", true, "", SINGLE_PURCHASE_SKU, 4));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-11/2.png", true, "", SINGLE_PURCHASE_SKU, 4));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-11/3.png", true, "", SINGLE_PURCHASE_SKU, 4));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-11/4.png", true, "", SINGLE_PURCHASE_SKU, 4));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-11/5.png", true, "", SINGLE_PURCHASE_SKU, 4));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-11/6.png", true, "", SINGLE_PURCHASE_SKU, 4));

        // pack-12 has six entries at indices 71 to 76, with repeat count 7.
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-12/1.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-12/2.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-12/3.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-12/4.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-12/5.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-12/6.png", true, "", SINGLE_PURCHASE_SKU, 7));

        // pack-13 is the largest pack, with fifteen entries at indices 77 to 91 and repeat count
        // 7. List order comes only from these calls, not from the file names, so 10.png lands
        // after 9.png.
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/1.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/2.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/3.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/4.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/5.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/6.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/7.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/8.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/9.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/10.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/11.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/12.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/13.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/14.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-13/15.png", true, "", SINGLE_PURCHASE_SKU, 7));

        // pack-14 has four entries at indices 92 to 95 with repeat count 5, and it is the only
        // pack that uses that value.
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-14/1.png", true, "", SINGLE_PURCHASE_SKU, 5));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-14/2.png", true, "", SINGLE_PURCHASE_SKU, 5));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-14/3.png", true, "", SINGLE_PURCHASE_SKU, 5));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-14/4.png", true, "", SINGLE_PURCHASE_SKU, 5));

        // pack-15 has seven entries at indices 96 to 102, with repeat count 7, which brings the
        // list to 103 items.
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-15/1.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-15/2.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-15/3.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-15/4.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-15/5.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-15/6.png", true, "", SINGLE_PURCHASE_SKU, 7));
        items.add(new PhotoBackgroundItem("assets://backgrounds/pack-15/7.png", true, "", SINGLE_PURCHASE_SKU, 7));

		// Each call returns a new list of new item objects, so setters used on one result never
		// show in another.
		return items;
	}





}
