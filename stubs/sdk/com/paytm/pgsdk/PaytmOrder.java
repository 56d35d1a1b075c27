// Stand-in for com.paytm.pgsdk.PaytmOrder (Paytm PG SDK, payment service not served here).
package com.paytm.pgsdk;

import java.util.HashMap;

public class PaytmOrder {
    final HashMap<String, String> params;

    public PaytmOrder(HashMap<String, String> params) {
        this.params = params;
    }
}
