// Stand-in for the Google Play Billing library's purchase listener; BillingClient calls it with
// the end of each billing flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
