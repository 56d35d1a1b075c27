// Stand-in for com.paytm.pgsdk.PaytmClientCertificate (Paytm PG SDK, not served here).
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
