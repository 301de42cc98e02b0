// Stand-in for Google Play Billing (a billing service that can't be had here), not the real library.
// It answers unpaid: no products, no purchases, and a purchase flow buys nothing, unless a test
// gives it products, purchases or a purchase result through BillingClient's set methods.
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
