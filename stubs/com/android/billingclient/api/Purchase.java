// Stand-in for Google Play Billing's purchase (billing service, not rebuilt), read from the
// purchase JSON; type is the product type it was bought as.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    final String type;

    /**
     * Takes the product type as a first argument, which Play Billing's Purchase(json, signature)
     * has not; queryPurchasesAsync filters on it.
     */
    public Purchase(String type, String jsonPurchaseInfo, String signature) throws JSONException {
        this.type = type;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
