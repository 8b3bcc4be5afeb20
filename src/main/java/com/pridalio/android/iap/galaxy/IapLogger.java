/*
 * Turns purchase-flow events into structured log records: six package-level entry points fix the
 * level (DEBUG or ERROR) and choose which optional parts to pass, then all of them call one
 * private log method. That method fills the parameters in a fixed order: client fields, user id,
 * the IapResult code and message, detail fields from its cause, purchase fields, and last the
 * caller's extra map. Since extras are applied last, an extra key replaces any earlier value
 * stored under the same name.
 */
package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.galaxy.client.GalaxyPurchase;
import com.pridalio.android.iap.galaxy.client.GalaxyStoreException;
import com.pridalio.android.iap.galaxy.client.GalaxyStoreResult;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.core.InternalLogger;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Every call builds a new parameter map and sends it through the InternalLogger instance for the
 * client's context under one fixed tag.
 */
class IapLogger {
    private static final String TAG = "toast-iap";
    /**
     * Key for the purchase's order id, which is added only when that id is non-empty.
     */
    private static final String ORDER_ID = "orderId";

    static void logDebug(
            @NonNull GalaxyPurchaseClient purchaseClient,
            @NonNull String action,
            @NonNull String message,
            @Nullable String userId
    ) {
        log(purchaseClient, LogLevel.DEBUG, action, message, userId, null, null, null);
    }

    static void logDebugWithExtra(
            @NonNull GalaxyPurchaseClient purchaseClient,
            @NonNull String action,
            @NonNull String message,
            @Nullable String userId,
            @Nullable Map<String, Object> extra
    ) {
        log(purchaseClient, LogLevel.DEBUG, action, message, userId, null, null, extra);
    }

    static void logDebugWithPayment(
            @NonNull GalaxyPurchaseClient purchaseClient,
            @NonNull String action,
            @NonNull String message,
            @Nullable String userId,
            @Nullable GalaxyPurchase payment
    ) {
        log(purchaseClient, LogLevel.DEBUG, action, message, userId, null, payment, null);
    }

    static void logErrorWithProduct(
            @NonNull GalaxyPurchaseClient purchaseClient,
            @NonNull String action,
            @NonNull String message,
            @Nullable String userId,
            @Nullable IapResult iapResult,
            @Nullable IapProduct iapProduct
    ) {
        // Stays null when no product is given, so the log call then adds no product fields.
        Map<String, Object> extra = null;
        if (iapProduct != null) {
            extra = new HashMap<>();
            extra.put("productSeq", iapProduct.getProductSequence());
            extra.put("productID", iapProduct.getProductId());
            extra.put("productType", iapProduct.getProductType());
            extra.put("productActivated", iapProduct.isActivated());
        }

        // No purchase is passed here, so the product's "productID" cannot clash with a purchase's
        // product id.
        log(purchaseClient, LogLevel.ERROR, action, message, userId, iapResult, null, extra);
    }

    static void logErrorWithPayment(
            @NonNull GalaxyPurchaseClient purchaseClient,
            @NonNull String action,
            @NonNull String message,
            @Nullable String userId,
            @Nullable IapResult iapResult,
            @Nullable GalaxyPurchase payment
    ) {
        log(purchaseClient, LogLevel.ERROR, action, message, userId, iapResult, payment, null);
    }

    static void logError(
            @NonNull GalaxyPurchaseClient purchaseClient,
            @NonNull String action,
            @NonNull String message,
            @Nullable String userId,
            @Nullable IapResult iapResult
    ) {
        log(purchaseClient, LogLevel.ERROR, action, message, userId, iapResult, null, null);
    }

    private static void log(
            @NonNull GalaxyPurchaseClient purchaseClient,
            @NonNull LogLevel level,
            @NonNull String action,
            @NonNull String message,
            @Nullable String userId,
            @Nullable IapResult iapResult,
            @Nullable GalaxyPurchase payment,
            @Nullable Map<String, Object> extra
    ) {
        // default extra values
        Map<String, Object> params = new HashMap<>();
        // These four keys are present in every record, whatever the level or the optional
        // arguments.
        params.put("action", action);
        params.put("appKey", purchaseClient.getAppKey());
        // The service zone must not be null here, or name() throws; the enum name, such as REAL,
        // is logged.
        params.put("serviceZone", purchaseClient.getServiceZone().name());
        params.put("storeCode", purchaseClient.getStoreCode());

        if (userId != null) {
            params.put("userID", userId);
        }

        // A cause is read only from an IapResult; without a result there are no detail or source
        // fields.
        Throwable cause = null;
        if (iapResult != null) {
            params.put("errorCode", iapResult.getCode());
            params.put("errorMessage", iapResult.getMessage());

            cause = iapResult.getCause();
        }

        if (cause != null) {
            // Only these two exception types add detail fields and a source tag, and any other
            // cause is left out. The checks are not exclusive, so for a cause matching both, the
            // GALAXY values written second win.
            if (cause instanceof MobillException) {
                MobillResult result = ((MobillException) cause).getResult();
                params.put("detailErrorCode", result.getCode());
                params.put("detailErrorMessage", result.getMessage());
                params.put("source", "MOBILL");
            }
            if (cause instanceof GalaxyStoreException) {
                GalaxyStoreResult error = ((GalaxyStoreException) cause).getResult();
                params.put("detailErrorCode", error.getCode());
                params.put("detailErrorMessage", error.getMessage());
                params.put("source", "GALAXY");
            }
        }

        if (payment != null) {
            // The raw receipt text is logged along with the payment and product ids.
            params.put("paymentID", payment.getPaymentId());
            params.put("productID", payment.getProductId());
            params.put("txtReceipt", payment.getReceipt());

            String clientOrderId = payment.getOrderId();
            // Null and empty order ids are both skipped, so the key appears only with a real
            // value.
            if (!TextUtil.isEmpty(clientOrderId)) {
                params.put(ORDER_ID, clientOrderId);
            }
        }

        if (extra != null) {
            // Added last, so a key such as "action" or "productID" in extra overwrites the value
            // set above.
            params.putAll(extra);
        }

        // The logger instance is fetched for the client's context on every call, not cached in
        // this class.
        InternalLogger.getInstance(purchaseClient.getContext()).log(TAG, level, message, params);
    }
}
