// Stand-in for the store's billing service (not served): sets up at once, lists the four products,
// owns nothing and lets no purchase through (the user has not paid).
package com.LorlaRel.ReverseCameraReverseVideo.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.LorlaRel.ReverseCameraReverseVideo.ReverseVideoApp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingHelper {
    private static Set<String> ownedForTest = new HashSet<String>();

    private boolean debugLogging;

    /**
     * The key is neither checked nor used.
     */
    public BillingHelper(Context context, String key) {
    }

    /**
     * TEST ONLY: every inventory queried after this call owns exactly these skus, until the next
     * call; setOwnedForTest() with no skus goes back to owning nothing. Nothing in the app calls it.
     */
    public static void setOwnedForTest(String... skus) {
        ownedForTest = new HashSet<String>(Arrays.asList(skus));
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(true, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryListener listener) throws BillingException {
        Map<String, Product> products = new LinkedHashMap<String, Product>();
        products.put(ReverseVideoApp.adsFreeSku, new Product(ReverseVideoApp.adsFreeSku, "Remove Ads (Reverse Video)", "$1.99"));
        products.put(ReverseVideoApp.framesSku, new Product(ReverseVideoApp.framesSku, "Unlock Frames (Reverse Video)", "$1.99"));
        products.put(ReverseVideoApp.watermarkSku, new Product(ReverseVideoApp.watermarkSku, "Remove Watermark (Reverse Video)", "$1.99"));
        products.put(ReverseVideoApp.buyAllSku, new Product(ReverseVideoApp.buyAllSku, "Buy All (Reverse Video)", "$4.99"));
        listener.onQueryInventoryFinished(new BillingResult(true, "Inventory refresh successful."),
                new BillingManager(products, new HashSet<String>(ownedForTest)));
    }

    /**
     * Always fails: no payment is taken, so nothing is bought.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener,
                                   String payload) throws BillingException {
        if (debugLogging) Log.d("BillingHelper", "purchase of " + sku + " not available");
        listener.onPurchaseFinished(new BillingResult(false, "Purchase not available (user not paid)."), null);
    }

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, BillingManager inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }
}
