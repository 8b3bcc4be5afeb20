/*
 * Holds a purchase's product type and serializes it as JSON under "productType", or as Base64 of
 * that JSON for passing through the store. Subclasses override toJson and must call super, so the
 * base key is always in the output.
 */
package com.pridalio.android.iap.galaxy;

import android.util.Base64;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

class PurchasePayload {
    private static final String PRODUCT_TYPE_KEY = "productType";

    @NonNull
    private final String productType;

    PurchasePayload(@NonNull String productType) {
        this.productType = productType;
    }

    PurchasePayload(@NonNull JSONObject json) throws JSONException {
        // getString throws JSONException when the key is missing.
        this.productType = json.getString(PRODUCT_TYPE_KEY);
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    String encode() throws JSONException {
        String jsonString = toJson().toString();
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inserted.
        return Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP);
    }

    @CallSuper
    @NonNull
    protected JSONObject toJson() throws JSONException {
        return new JSONObject().putOpt(PRODUCT_TYPE_KEY, productType);
    }

    @Nullable
    String toJsonString() {
        try {
            // Indented JSON for readable output; a serialization failure gives null rather than an
            // exception.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
