// Stand-in for Google Play Billing (unpaid, in memory): only what GooglePayUtil calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
