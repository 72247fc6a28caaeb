// Stand-in for Google Play Billing (unpaid, in memory): only what GooglePayUtil calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
