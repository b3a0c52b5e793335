/*
 * Describes one filter pack: its id and system name, display data such as name, cover, price and
 * ribbon colours, availability flags, and the Filters it contains. It is the element type of the
 * pack lists read from assets and stored in settings. There PreinstallManager matches packs by id
 * ignoring case, and by exact system name.
 */
package pic.photoeditor.collagemaker.Utils.photo_storage.photo_model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Pack {

	private String coverUrl;
	private List<Filter> filters = new ArrayList<Filter>();
	private String id;
	private boolean isForShare = false;
	private boolean isFree = false;
	private boolean isTryPack = false;
	private String name;
	private String price;
	/**
	 * Starts as an empty string, whereas price stays null until it is set.
	 */
	private String priceCurrencyCode = "";
	private double priceValue = 0.0;
	private String ribbonColor;
	private String ribbonCornersColor;
	private String systemName;
	/**
	 * Kept as text. getUpdateDate converts it to a number.
	 */
	private String updateDate;

	public String getCoverUrl() {
		return coverUrl;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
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

	public String getRibbonColor() {
		return ribbonColor;
	}

	public String getRibbonCornersColor() {
		return ribbonCornersColor;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setUpdateDate(final String updateDate) {
		this.updateDate = updateDate;
	}

	public void setUpdateDate(final long updateDate) {
		this.updateDate = String.valueOf(updateDate);
	}

	/**
	 * Empty or null text gives 0, and other text is parsed. So setUpdateDate(1500L) stores "1500"
	 * and this returns 1500, while non-numeric text throws NumberFormatException.
	 */
	public long getUpdateDate() {
		if (TextUtils.isEmpty(updateDate)) {
			return 0;
		}
		return Long.parseLong(updateDate);
	}

	public boolean isForShare() {
		return isForShare;
	}

	public boolean isFree() {
		return isFree;
	}

	public boolean isTryPack() {
		return isTryPack;
	}

	public void setCoverUrl(final String coverUrl) {
		this.coverUrl = coverUrl;
	}

	/**
	 * Stores the caller's list itself, and getFilters returns that same list, so changes made
	 * through either are shared.
	 */
	public void setFilters(final List<Filter> filters) {
		this.filters = filters;
	}

	public void setForShare(final boolean isForShare) {
		this.isForShare = isForShare;
	}

	public void setFree(final boolean isFree) {
		this.isFree = isFree;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setPrice(final String price) {
		this.price = price;
	}

	public void setPriceCurrencyCode(final String priceCurrencyCode) {
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public void setPriceValue(final double priceValue) {
		this.priceValue = priceValue;
	}

	public void setRibbonColor(final String ribbonColor) {
		this.ribbonColor = ribbonColor;
	}

	public void setRibbonCornersColor(final String ribbonCornersColor) {
		this.ribbonCornersColor = ribbonCornersColor;
	}

	public void setSystemName(final String systemName) {
		this.systemName = systemName;
	}

	public void setTryPack(final boolean isTryPack) {
		this.isTryPack = isTryPack;
	}

}
