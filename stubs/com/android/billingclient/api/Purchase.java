// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing): one purchase made through the stand-in client, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsed;

    Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
        try {
            this.parsed = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Purchase JSON is not readable", e);
        }
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Reads only "productId", unlike Google Play Billing, which also reads a "productIds" array
     * and gives an empty list when neither key is present.
     */
    public List<String> getProducts() {
        return Collections.singletonList(parsed.optString("productId"));
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
