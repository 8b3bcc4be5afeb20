/*
 * Creates and reads the two payload kinds carried in a purchase's pass-through parameter: reserved
 * payloads built from app key, product type, payment sequence and user id, and non-reserved
 * payloads built from product type, price and user id. Creation turns a NoSuchAlgorithmException
 * from the payload constructors into an IapException. Parsing catches JSON and argument errors,
 * prints the stack trace and returns null, so callers must handle null for both missing and
 * malformed payloads.
 */
package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.galaxy.client.GalaxyProduct;
import com.pridalio.android.iap.galaxy.client.GalaxyPurchase;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

class PayloadFactory {
    @NonNull
    static ReservedPurchasePayload createReservedPayload(
            @NonNull String appKey,
            @NonNull String productType,
            @NonNull String paymentSequence,
            @NonNull String userId
    ) throws IapException {
        try {
            return new ReservedPurchasePayload(appKey, productType, paymentSequence, userId);
        } catch (NoSuchAlgorithmException e) {
            // Rethrown as the library's IapException so callers handle one checked exception type.
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    @Nullable
    private static ReservedPurchasePayload parseReservedPayload(@NonNull String rawPayload) {
        try {
            // The constructor does the decoding; any JSON or argument error yields null instead of
            // propagating.
            return new ReservedPurchasePayload(rawPayload);
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    static ReservedPurchasePayload parseReservedPayloadFromPurchase(@NonNull GalaxyPurchase payment) {
        String rawPayload = payment.getPassThroughParam();
        // A purchase without a pass-through parameter gives null without any parse attempt.
        if (rawPayload == null) {
            return null;
        }

        return parseReservedPayload(rawPayload);
    }

    @NonNull
    static NonReservedPurchasePayload createPayload(
            @NonNull String productType,
            double price,
            @NonNull String userId
    ) throws IapException {
        try {
            return new NonReservedPurchasePayload(productType, price, userId);
        } catch (NoSuchAlgorithmException e) {
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    @NonNull
    static NonReservedPurchasePayload createPayloadFromDetails(
            @NonNull IapProductDetails productDetails,
            @NonNull String userId
    ) throws IapException {
        // Only the product type and price are taken from the details; other fields are ignored.
        return createPayload(productDetails.getProductType(), productDetails.getPrice(), userId);
    }

    @NonNull
    static NonReservedPurchasePayload createPayloadFromProduct(
            @NonNull IapProduct inAppProduct,
            @NonNull GalaxyProduct item,
            @NonNull String userId
    ) throws IapException {
        // The store item and the product are first merged into details, which provide the type and
        // price for the payload.
        IapProductDetails productDetails = GalaxyPurchaseClient.toProductDetails(inAppProduct, item);

        return createPayloadFromDetails(productDetails, userId);
    }

    @Nullable
    static NonReservedPurchasePayload parsePayload(@NonNull String encodedPayload) {
        try {
            return new NonReservedPurchasePayload(encodedPayload);
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    static NonReservedPurchasePayload parsePayloadFromPurchase(@NonNull GalaxyPurchase payment) {
        String payload = payment.getPassThroughParam();
        if (payload == null) {
            return null;
        }

        return parsePayload(payload);
    }
}
