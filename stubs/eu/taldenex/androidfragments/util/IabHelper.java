// Stand-in for the client of Google Play's in-app billing service, which no registry here serves and which is not
// rebuilt. It answers as the store does for a user who has paid nothing: setup succeeds, the inventory holds no
// purchase and prices come from the stand-in's own list, and a purchase flow fails. Only a test's own call to
// setSells or setOwned makes it sell or report a purchase.
package eu.taldenex.androidfragments.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private static final Map<String, String> PRICES = new HashMap<>();
    static {
        PRICES.put("base_feature", "1,99 €");
    }
    private static final Set<String> owned = new HashSet<>();
    private static boolean sells;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** For a test's own call only: whether a purchase flow ends in a sale. */
    public static void setSells(boolean value) {
        sells = value;
    }

    /** For a test's own call only: the products that the user owns. */
    public static void setOwned(String... skus) {
        owned.clear();
        for (String sku : skus)
            owned.add(sku);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** The stand-in has nothing to log. */
    public void enableDebugLogging(boolean enable) {
    }

    /**
     * Setup always succeeds on the next pass of the main loop, without binding to any billing
     * service.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
            }
        });
    }

    /**
     * The inventory is built at once on the caller's thread and only the callback is posted; a SKU
     * missing from PRICES gets no details.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        for (String sku : moreSkus) {
            if (owned.contains(sku))
                inventory.addPurchase(new Purchase(sku));
            if (querySkuDetails && PRICES.containsKey(sku))
                inventory.addSkuDetails(sku, new SkuDetails(PRICES.get(sku)));
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * The listener is called at once on the caller's thread and no store screen starts, so act and
     * requestCode go unused.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (sells && PRICES.containsKey(sku)) {
            owned.add(sku);
            listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELLED, "User canceled."), null);
        }
    }

    /** No store screen is started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
