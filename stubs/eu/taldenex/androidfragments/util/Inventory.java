// Stand-in for the inventory that Google Play's in-app billing service reports (see IabHelper).
package eu.taldenex.androidfragments.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /**
     * Purchases are keyed by SKU, so a second purchase of one SKU replaces the first.
     */
    void addPurchase(Purchase purchase) {
        purchases.put(purchase.sku, purchase);
    }

    void addSkuDetails(String sku, SkuDetails details) {
        skuDetails.put(sku, details);
    }
}
