// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing, not served here).
package com.android.billingclient.api;

public class ProductDetails {
    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
