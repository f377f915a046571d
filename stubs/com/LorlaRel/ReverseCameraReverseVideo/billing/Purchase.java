// Stand-in for the store's purchase record (not served).
package com.LorlaRel.ReverseCameraReverseVideo.billing;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
