// Stand-in for the store's product details (not served): title in the store's form "Name (App)".
package com.LorlaRel.ReverseCameraReverseVideo.billing;

public class Product {
    private final String sku;
    private final String title;
    private final String price;

    public Product(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
