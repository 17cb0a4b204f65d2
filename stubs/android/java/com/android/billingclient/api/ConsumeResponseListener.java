// Stand-in for the Google Play Billing library's consume listener; BillingClient.consumeAsync calls it.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
