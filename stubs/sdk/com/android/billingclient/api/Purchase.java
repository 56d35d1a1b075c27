// Stand-in for com.android.billingclient.api.Purchase (Play Billing, not served here).
package com.android.billingclient.api;

/**
 * Holds an order id, purchase token and state, set once.
 */
public class Purchase {
    static final int PURCHASED = 1;
    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;

    Purchase(String orderId, String purchaseToken, int purchaseState) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
