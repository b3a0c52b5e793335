// Billing stand-in (no billing client exists here): the purchases and product details known to the store.
package pic.photoeditor.collagemaker.Utils.photo_utils.biling;

import java.util.ArrayList;
import java.util.List;

/**
 * Empty: nothing is bought, and no product has details.
 */
public class Inventory {

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>();
    }
}
