// Stand-in for a purchase that Google Play's in-app billing service reports (see IabHelper).
package eu.taldenex.androidfragments.util;

public class Purchase {
    /**
     * Holds only the SKU, with no order data or signature.
     */
    final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }
}
