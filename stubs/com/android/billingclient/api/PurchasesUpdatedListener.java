// Stand-in of Google Play Billing Library 1.x for this build: receives the answer of each purchase
// flow and of BillingClient.launchBillingFlow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
