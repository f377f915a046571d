// Stand-in for the store's inventory (not served): the products on sale and the skus owned.
package com.LorlaRel.ReverseCameraReverseVideo.billing;

import java.util.Map;
import java.util.Set;

public class BillingManager {
    private final Map<String, Product> products;
    private final Set<String> owned;

    BillingManager(Map<String, Product> products, Set<String> owned) {
        this.products = products;
        this.owned = owned;
    }

    public boolean hasPurchase(String sku) {
        return owned.contains(sku);
    }

    public Product getProduct(String sku) {
        return products.get(sku);
    }
}
