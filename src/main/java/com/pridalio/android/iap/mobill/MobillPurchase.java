/*
 * Wraps one verified purchase object from the billing server and reads each field when its getter
 * runs, so nothing is checked at construction. Required string fields come back empty when absent.
 * The optional ids, purchase type and developer payload come back null. Numbers fall back to 0.
 * getExtras rebuilds a new string map from the nested "extras" object on every call.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * A purchase the billing server verified, with the developer payload and extras of its
 * reservation.
 */
public class MobillPurchase {

    @NonNull
    private final JSONObject json;

    MobillPurchase(@NonNull JSONObject json) {
        this.json = json;
    }

    @NonNull
    public String getStoreCode() {
        return json.optString("storeCode");
    }

    @NonNull
    public String getProductSeq() {
        return json.optString("productSeq");
    }

    @NonNull
    public String getProductId() {
        return json.optString("productId");
    }

    @NonNull
    public String getProductType() {
        return json.optString("productType");
    }

    @NonNull
    public String getPaymentSequence() {
        return json.optString("paymentSeq");
    }

    @NonNull
    public String getPaymentId() {
        return json.optString("paymentId");
    }

    @Nullable
    public String getOriginalPaymentId() {
        return json.optString("originalPaymentId", null);
    }

    @Nullable
    public String getLinkedPaymentId() {
        return json.optString("linkedPaymentId", null);
    }

    @Nullable
    public String getPurchaseType() {
        return json.optString("purchaseType", null);
    }

    public float getPrice() {
        // A missing or non-numeric price gives 0. The double is narrowed to float, so a value such
        // as 0.1 comes back only as close as a float can hold it.
        return (float) json.optDouble("price", 0);
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return json.optString("currency");
    }

    @NonNull
    public String getUserId() {
        return json.optString("userId");
    }

    @NonNull
    public String getAccessToken() {
        return json.optString("accessToken");
    }

    /**
     * @return epoch milliseconds, 0 when there is none
     */
    public long getExpiryTime() {
        return json.optLong("expiryTime");
    }

    /**
     * @return epoch milliseconds
     */
    public long getPurchaseTime() {
        // Also 0 when the field is missing, the same as getExpiryTime.
        return json.optLong("purchaseTime");
    }

    @Nullable
    public String getDeveloperPayload() {
        return json.optString("developerPayload", null);
    }

    @Nullable
    public Map<String, String> getExtras() {
        // Null when "extras" is missing or is not an object.
        JSONObject extras = json.optJSONObject("extras");
        if (extras == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        // optString turns a non-string value into text, so a number 5 becomes "5" and a nested
        // object becomes its JSON text.
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, extras.optString(key));
        }
        return map;
    }
}
