/*
 * Extends a filter bundle with shop state: a price string, a numeric price and currency code, and
 * stored bought and synchronized flags. It also derives a system name and bought or synchronized
 * status from the bundle's packs. The stored flags are separate from the pack-based checks, and
 * the adapter reads only the price and the synchronized flag.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_shop;

import android.text.TextUtils;

import java.util.Iterator;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_model.FilterPacks;

public class PhotoShopItemModel extends FilterPacks.Bundle {

	private String priceCurrencyCode;
	private double priceValue;
	private String price;
	private boolean isSynchronized;
	private boolean isByed;

	public PhotoShopItemModel(FilterPacks.Bundle bundle) {
		super(bundle);
	}

	public String getPrice() {
		return price;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public double getPriceValue() {
		return priceValue;
	}

	@Override
	public String getSystemName() {
		// An empty bundle name falls back to the name of the only pack; with no packs or with two
		// or more, the result is "".
		if (TextUtils.isEmpty(super.getSystemName())) {
			return getSystemNameForSinglePack();
		} else {
			return super.getSystemName();
		}
	}

	public String getSystemNameForSinglePack() {
		if (getPacks() != null && getPacks().size() == 1) {
			return getPacks().get(0).getSystemName();
		} else {
			return "";
		}
	}

	/**
	 * True when the pack list is null or empty, otherwise false at the first pack not bought; e.g.
	 * packs [bought, not bought] gives false.
	 */
	public boolean isAllPacksByed() {
		if (getPacks() != null && getPacks().size() > 0) {
			Iterator<FilterPacks.Pack> it = getPacks().iterator();
			while (it.hasNext()) {
				if (!it.next().isByed()) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Same rule as isAllPacksByed, but it checks each pack's synchronized flag.
	 */
	public boolean isAllPacksSynchronized() {
		if (getPacks() != null && getPacks().size() > 0) {
			Iterator<FilterPacks.Pack> it = getPacks().iterator();
			while (it.hasNext()) {
				if (!it.next().isSynchronized()) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	public boolean isByed() {
		return isByed;
	}

	public boolean isSynchronized() {
		return isSynchronized;
	}

	public void setByed(boolean isByed) {
		this.isByed = isByed;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPriceCurrencyCode(String priceCurrencyCode) {
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public void setPriceValue(double priceValue) {
		this.priceValue = priceValue;
	}

	public void setSynchronized(boolean isSynchronized) {
		this.isSynchronized = isSynchronized;
	}

}
