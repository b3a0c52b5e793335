/*
 * Mutable holder for a group of backgrounds, which keeps a list of integer item ids, two cover
 * drawable ids, a free flag, a system name, a share flag, price text, a currency code, a numeric
 * price and a Type of color or tile. Each getter returns the field as stored and each setter
 * replaces it with no checks, so fields left unset read as null, 0, 0.0 or false.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.photo_model;

import java.util.ArrayList;
import java.util.List;

public class PhotoBackgroundGroup {

	/**
	 * The two kinds of group; type stays null until setType is called.
	 */
	public enum Type {
		color, tile
	}

	private List<Integer> items;
	private int coverDrawableFree;
	private int coverDrawableSelectred;
	private boolean isFree;

	private String systemName;
	private boolean isForShare;


	private String price;
	private String priceCurrencyCode;
	private double priceValue;
	private Type type;

	/**
	 * Starts items as an empty ArrayList, so getItems returns non-null until setItems is given
	 * null.
	 */
	public PhotoBackgroundGroup() {
		items = new ArrayList<>();
	}

	public int getCoverDrawableFree() {
		return coverDrawableFree;
	}

	public int getCoverDrawableSelectred() {
		return coverDrawableSelectred;
	}

	/**
	 * Returns the stored list itself, so adding to it changes the group.
	 */
	public List<Integer> getItems() {
		return items;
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

	public String getSystemName() {
		return systemName;
	}

	public Type getType() {
		return type;
	}

	public boolean isForShare() {
		return isForShare;
	}

	public boolean isFree() {
		return isFree;
	}

	public void setCoverDrawableFree(int coverDrawableFree) {
		this.coverDrawableFree = coverDrawableFree;
	}

	public void setCoverDrawableSelectred(int coverDrawableSelectred) {
		this.coverDrawableSelectred = coverDrawableSelectred;
	}


	public void setForShare(boolean isForShare) {
		this.isForShare = isForShare;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

	/**
	 * Keeps the caller's list reference rather than copying it, so later changes to that list show
	 * through getItems.
	 */
	public void setItems(List<Integer> items) {
		this.items = items;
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

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void setType(Type type) {
		this.type = type;
	}

}
