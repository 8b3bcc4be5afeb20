/*
 * Wraps one element of the answer's "products" array and reads each field when asked. Id, sequence
 * and type come back as empty strings when they are absent, while title and description come back
 * as null.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A product as the billing server lists it.
 */
public class MobillProductDetails {

    @NonNull
    private final JSONObject json;

    MobillProductDetails(@NonNull JSONObject json) {
        this.json = json;
    }

    @NonNull
    public String getProductId() {
        return json.optString("productId");
    }

    @NonNull
    public String getProductSequence() {
        return json.optString("productSeq");
    }

    @NonNull
    public String getProductType() {
        return json.optString("productType");
    }

    @Nullable
    public String getProductTitle() {
        return json.optString("title", null);
    }

    @Nullable
    public String getProductDescription() {
        return json.optString("description", null);
    }

    public boolean isActivated() {
        // A missing field reads as false, so queryProductDetails with activatedOnly drops such a
        // product.
        return json.optBoolean("activated");
    }
}
