/*
 * Holds the developer payload for a reserved purchase: MD5 hashes of the user id and the app key,
 * plus the payment sequence, stored on top of the product type kept by the parent PurchasePayload.
 * It is built from raw values, from a parsed JSON object, or from a Base64-encoded JSON string
 * read back from a purchase. toJson writes the three keys that the JSON constructor reads.
 * isAppKey and isUserId check a candidate by hashing it and comparing digests, since the raw
 * values are never stored.
 */
package com.pridalio.android.iap.galaxy;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.pridalio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a raw data used for a developer payload of a purchase for reserved purchase flows.
 */
class ReservedPurchasePayload extends PurchasePayload {
    private static final String USER_ID_KEY = "userId";
    private static final String APP_KEY_KEY = "appKey";
    private static final String PAYMENT_SEQ_KEY = "paymentSeq";

    @NonNull private final String userIdHash;
    @NonNull private final String appKeyHash;
    /**
     * Unlike the two hashed fields, paymentSeq is kept as given, so getPaymentSeq returns the
     * original value.
     */
    @NonNull private final String paymentSeq;

    ReservedPurchasePayload(@NonNull String appKey, @NonNull String productType,
                            @NonNull String paymentSeq, @NonNull String userId)
            throws NoSuchAlgorithmException {
        super(productType);

        this.userIdHash = HashAlgorithm.md5().hash(userId).toString();
        this.appKeyHash = HashAlgorithm.md5().hash(appKey).toString();
        this.paymentSeq = paymentSeq;
    }

    ReservedPurchasePayload(@NonNull final JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // getString throws JSONException when any of the three keys is missing, so JSON without
        // them is not accepted as a reserved payload.
        this.userIdHash = jsonObject.getString(USER_ID_KEY);
        this.appKeyHash = jsonObject.getString(APP_KEY_KEY);
        this.paymentSeq = jsonObject.getString(PAYMENT_SEQ_KEY);
    }

    ReservedPurchasePayload(@NonNull final String developerPayload) throws JSONException {
        // The string is Base64-decoded without line wrapping, then parsed; text that is not a JSON
        // object fails with JSONException.
        this(new JSONObject(new String(Base64.decode(developerPayload, Base64.NO_WRAP))));
    }

    boolean isAppKey(@NonNull String appKey) throws NoSuchAlgorithmException {
        // The candidate is hashed the same way as in the first constructor, so equal app keys give
        // equal digest strings.
        final String appKeyHash = HashAlgorithm.md5().hash(appKey).toString();
        return appKeyHash.equals(this.appKeyHash);
    }

    boolean isUserId(@NonNull String userId) throws NoSuchAlgorithmException {
        final String userIdHash = HashAlgorithm.md5().hash(userId).toString();
        return userIdHash.equals(this.userIdHash);
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    @Override
    protected JSONObject toJson() throws JSONException {
        return super.toJson()
                .putOpt(USER_ID_KEY, userIdHash)
                .putOpt(APP_KEY_KEY, appKeyHash)
                .putOpt(PAYMENT_SEQ_KEY, paymentSeq);
    }

    @NonNull
    @Override
    public String toString() {
        return "ReservedPurchasePayload: " + toJsonString();
    }
}
