/*
 * Reserves a purchase with the Galaxy client for a product whose details are already known.
 * reserve logs progress under RESERVE_PURCHASE, then passes the product type, id, price and
 * currency code, the user id, the optional developer payload and the extra params to
 * reservePurchase, and returns the IapReservation it gives back. A failed reservation is logged
 * with the product details attached, and the same exception is rethrown to the caller.
 */
package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapTask;

import java.util.Map;

/**
 * A task to reserve a purchase.
 */
class ReservePurchaseTask extends IapTask {
    private static final String TAG = "ReservePurchaseTask";

    @NonNull private final GalaxyPurchaseClient store;
    @NonNull private final IapProductDetails productDetails;
    @NonNull private final String userId;
    /**
     * The developer payload and extra params may be null and are handed to the client as they are.
     */
    @Nullable private final String developerPayload;
    @Nullable private final Map<String, String> extraParams;

    @NonNull
    @Override
    public Object call() throws IapException {
        return reserve();
    }

    ReservePurchaseTask(
            @NonNull GalaxyPurchaseClient store,
            @NonNull IapProductDetails productDetails,
            @NonNull String userId,
            @Nullable String developerPayload,
            @Nullable Map<String, String> extraParams) {
        this.store = store;
        this.productDetails = productDetails;
        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extraParams = extraParams;
    }

    @NonNull
    public IapReservation reserve() throws IapException {
        IapLog.d(TAG, "Execute the purchase reservation task."
                + "\nproductDetails: " + productDetails + "\nuserId: " + userId);

        reportProgress("Reserve purchase flow(" + productDetails.getProductId() + ").");

        // The private overload receives the fields as arguments; the values are the same ones set
        // in the constructor.
        return reserve(productDetails, userId, developerPayload, extraParams);
    }

    @NonNull
    private IapReservation reserve(@NonNull IapProductDetails productDetails,
                                   @NonNull String userId,
                                   @Nullable String developerPayload,
                                   @Nullable Map<String, String> extraParams)
            throws IapException {
        try {
            return store.reservePurchase(
                    productDetails.getProductType(),
                    productDetails.getProductId(),
                    productDetails.getPrice(),
                    productDetails.getPriceCurrencyCode(),
                    userId,
                    developerPayload,
                    extraParams);

        } catch (IapException exception) {
            // productDetails is passed where an IapProduct is expected, so the error log carries
            // the product being reserved.
            reportError(exception, productDetails);
            throw exception;
        }
    }

    private void reportProgress(@NonNull String message) {
        IapLogger.logDebug(store, "RESERVE_PURCHASE", message, userId);
    }

    private void reportError(@NonNull IapException exception, @Nullable IapProduct product) {
        String exceptionMessage = exception.getMessage();
        // A null message is replaced with an empty string so the logger always gets text.
        if (exceptionMessage == null) {
            exceptionMessage = "";
        }

        IapLogger.logErrorWithProduct(store, "RESERVE_PURCHASE",
                exceptionMessage, userId, exception.getResult(), product);
    }
}
