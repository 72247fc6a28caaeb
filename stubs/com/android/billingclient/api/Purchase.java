// Stand-in for Google Play Billing (unpaid, in memory): only what GooglePayUtil calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    /**
     * Defines only PURCHASED; the library also has UNSPECIFIED_STATE (0) and PENDING (2).
     */
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    final String originalJson;
    final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }
}
