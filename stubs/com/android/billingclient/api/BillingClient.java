// Stand-in for Google Play Billing (unpaid, in memory): only what GooglePayUtil calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    // set by tests alone: the response code of each call by its name (else OK), and what the buyer pays (null: nothing)
    public static final Map<String, Integer> answers = new HashMap<>();
    public static Purchase paid;
    // bought and not yet consumed
    public static final List<Purchase> owned = new ArrayList<>();

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with a null listener or without enablePendingPurchases; the library's build
         * throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult answer(String call) {
        return new BillingResult(answers.getOrDefault(call, BillingResponseCode.OK));
    }

    /**
     * Calls the state listener at once on the calling thread; the library connects in the
     * background and calls back later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        BillingResult result = answer("startConnection");
        connected = result.getResponseCode() == BillingResponseCode.OK;
        if (result.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
            stateListener.onBillingServiceDisconnected();
        } else {
            stateListener.onBillingSetupFinished(result);
        }
    }

    public BillingResult isFeatureSupported(String feature) {
        return connected ? answer("isFeatureSupported") : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            details.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(answer("querySkuDetailsAsync"), details);
    }

    /**
     * Reports the purchase to the listener before returning, with no user flow; the library calls
     * back after the user finishes.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = answer("launchBillingFlow");
        if (result.getResponseCode() != BillingResponseCode.OK) {
            listener.onPurchasesUpdated(result, null);
        } else if (paid == null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            owned.add(paid);
            listener.onPurchasesUpdated(result, Collections.singletonList(paid));
        }
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = answer("consumeAsync");
        if (result.getResponseCode() == BillingResponseCode.OK) {
            owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        }
        responseListener.onConsumeResponse(result, params.purchaseToken);
    }

    /**
     * Lists only unconsumed purchases; the library's history also includes consumed ones.
     */
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : owned) {
            records.add(new PurchaseHistoryRecord(purchase.originalJson, purchase.signature));
        }
        responseListener.onPurchaseHistoryResponse(answer("queryPurchaseHistoryAsync"), records);
    }
}
