/*
 * Wraps a filter bundle in a shop item model that starts as not bought and with an empty price
 * string.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_shop;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.FilterPacks;

public class PhotoShopItemMapper {
	
	public static PhotoShopItemModel create(FilterPacks.Bundle bundle, PhotoShopActivity activity)
	{
		PhotoShopItemModel model = new PhotoShopItemModel(bundle);
		model.setByed(false);
		model.setPrice("");
		return model;
	}
	
}
