// Stand-in for a product's details from Google Play's in-app billing service (see IabHelper).
package eu.taldenex.androidfragments.util;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        // The price string comes as it stands from IabHelper's fixed list.
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
