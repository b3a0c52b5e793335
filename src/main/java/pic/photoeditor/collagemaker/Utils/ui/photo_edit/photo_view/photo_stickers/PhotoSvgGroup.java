/*
 * A model for one sticker group: its store SKU name, price fields filled in from billing, a tint
 * color where -1 means none, a cover path, a base column count, share and free flags, and the
 * ordered list of item asset paths. Items are added one at a time or from an asset folder, sorted
 * by number. getColumnsCount(Context) scales the base count for orientation and tablet screens.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers;

import android.content.Context;
import android.content.res.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pic.photoeditor.collagemaker.R;

public class PhotoSvgGroup {
    private String systemName;
    private String price;
    private String priceCurrencyCode = "";
    private double priceValue;
    /**
     * -1 means untinted; any other value makes the shop and the item adapter draw the group's SVGs
     * with a tint.
     */
    private int color = -1;
    private String cover;
    /**
     * Base column count before the orientation and tablet factors.
     */
    private int columnsCount = 3;
    private boolean isForShare = false;
    private boolean isFree = false;
    private List<String> items = new ArrayList<>();

    public void addItem(String item) {
        items.add(item);
    }

    /**
     * Lists the asset folder, keeps names made of digits and an svg extension, and appends each
     * one as folder/name. It then sorts the whole items list by the number left after removing the
     * folder prefix and extension, so 9.svg comes before 10.svg. Items added earlier by addItem
     * are sorted too, so they must reduce to integers in the same way. An IOException is printed
     * and leaves the list as it was.
     */
    public void addItemsFromAssets(final String folder, Context context) {
        try {
            String[] svgs = context.getAssets().list(folder);
            for (String item : svgs) {
                if (item.matches("\\d*.svg")) {
                    items.add(folder + "/" + item);
                }
            }

            Collections.sort(items, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    int f1 = Integer.parseInt(o1.replaceAll(folder + "/", "")
                            .replaceAll(".svg", ""));
                    int f2 = Integer.parseInt(o2.replaceAll(folder + "/", "")
                            .replaceAll(".svg", ""));
                    return Integer.compare(f1, f2);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getColor() {
        return color;
    }

    public int getColumnsCount() {
        return columnsCount;
    }

    /**
     * Doubles the count in landscape and again on tablets. Example: base 3 on a landscape tablet
     * gives 3 * 2 * 2 = 12; on a portrait phone it stays 3.
     */
    public int getColumnsCount(Context context) {
        int orientationFactor = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        int tabletFactor = context.getResources().getBoolean(R.bool.isTablet) ? 2 : 1;
        return getColumnsCount() * orientationFactor * tabletFactor;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Returns the backing list itself, so a caller's changes alter the group.
     */
    public List<String> getItems() {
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

    public boolean isForShare() {
        return isForShare;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColumnsCount(int columnsCount) {
        this.columnsCount = columnsCount;
    }

    public void setCover(String coverPath) {
        this.cover = coverPath;
    }

    public void setForShare(boolean isForShare) {
        this.isForShare = isForShare;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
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
}
