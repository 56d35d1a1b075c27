// Stand-in for com.android.billingclient.api.BillingClient (Play Billing; the billing service is not served here).
// It answers UNPAID: a launched billing flow ends in onPurchasesUpdated(USER_CANCELED, null). Only a test's own
// call BillingClient.completePurchasesForTest(true) makes the flow complete the purchase instead (OK, one PURCHASED
// Purchase); completePurchasesForTest(false) turns that off again. Callbacks are posted on the main Looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Unlike Play Billing, startConnection reports OK without binding to any service,
 * queryProductDetailsAsync invents one ProductDetails per requested id, and consumeAsync reports
 * OK for any token.
 */
public class BillingClient {
    private static volatile boolean completePurchases;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void completePurchasesForTest(boolean complete) {
        completePurchases = complete;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /**
     * The activity and params are ignored and no purchase screen is shown; the returned result is
     * always OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (completePurchases) {
            String token = UUID.randomUUID().toString();
            final Purchase purchase = new Purchase("GPA." + token.substring(0, 18), token, Purchase.PURCHASED);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        } else {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, while Play Billing turns on pending-purchase support with it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No check that a listener was set, where Play Billing's build throws without one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
