/*
 * Holds the developer payload for a non-reserved purchase: a price and an MD5 hash of the user id,
 * stored on top of the product type kept by the parent PurchasePayload. It is built from raw
 * values, from a parsed JSON object, or from a Base64-encoded JSON string read back from a
 * purchase. toJson writes the same two keys that the JSON constructor reads, so a payload can be
 * written out and parsed back.
 */
package com.pridalio.android.iap.galaxy;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.pridalio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a raw data used for a developer payload of a purchase for non-reserved purchase flows.
 */
class NonReservedPurchasePayload extends PurchasePayload {
    private static final String PRICE_KEY = "price";
    private static final String USER_ID_KEY = "userId";

    @NonNull private final Double price;
    @NonNull private final String userIdHash;

    /**
     * Only the MD5 digest of userId is stored, so the raw id cannot be read back; isUserId checks
     * an id by hashing it again.
     */
    NonReservedPurchasePayload(@NonNull String productType, @NonNull Double price, @NonNull String userId)
            throws NoSuchAlgorithmException {
        super(productType);

        this.price = price;
        this.userIdHash = HashAlgorithm.md5().hash(userId).toString();
    }

    NonReservedPurchasePayload(@NonNull final JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // getDouble and getString throw JSONException when a key is missing, so JSON without price
        // or userId is rejected here.
        this.price = jsonObject.getDouble(PRICE_KEY);
        this.userIdHash = jsonObject.getString(USER_ID_KEY);
    }

    NonReservedPurchasePayload(@NonNull final String developerPayload) throws JSONException {
        // The string is Base64-decoded without line wrapping, and the bytes are turned into text
        // before parsing; text that is not a JSON object fails with JSONException.
        this(new JSONObject(new String(Base64.decode(developerPayload, Base64.NO_WRAP))));
    }

    @NonNull
    public Double getPrice() {
        return price;
    }

    boolean isUserId(@NonNull String userId) throws NoSuchAlgorithmException {
        // The candidate is hashed the same way as in the first constructor, so equal ids give
        // equal digest strings.
        final String userIdHash = HashAlgorithm.md5().hash(userId).toString();
        return userIdHash.equals(this.userIdHash);
    }

    @NonNull
    @Override
    protected JSONObject toJson() throws JSONException {
        return super.toJson()
                .putOpt(PRICE_KEY, price)
                .putOpt(USER_ID_KEY, userIdHash);
    }

    @NonNull
    @Override
    public String toString() {
        return "NonReservedPurchasePayload: " + toJsonString();
    }
}
