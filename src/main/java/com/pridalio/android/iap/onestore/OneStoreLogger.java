/*
 * Sends structured log entries for the store purchase flow. Each public debug and error overload
 * forwards to write. The overloads differ only in the level and in which optional pieces they
 * pass: an IapResult, a PurchaseData or a map of extra keys. write gathers config fields, the user
 * ID, error details, purchase fields and extras into one map. It then hands that map and the
 * message to the InternalLogger for the context in config.
 */
package com.pridalio.android.iap.onestore;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.core.InternalLogger;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;
import com.pridalio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state, since every member is static.
 */
class OneStoreLogger {

    private static final String LOG_TAG = "toast-iap";

    // region : [Public Methods]

    static void debug(@NonNull final OneStoreConfig config,
                      @NonNull final String action,
                      @NonNull String message,
                      @Nullable final String userId) {
        // Debug entries carry no IapResult, so they never include error or detail keys.
        write(config, LogLevel.DEBUG, action, message, userId,
                null, null, null);
    }

    static void debug(@NonNull final OneStoreConfig config,
                      @NonNull final String action,
                      @NonNull String message,
                      @Nullable final String userId,
                      @Nullable final Map<String, Object> extras) {
        write(config, LogLevel.DEBUG, action, message, userId,
                null, null, extras);
    }

    static void debug(@NonNull final OneStoreConfig config,
                      @NonNull final String action,
                      @NonNull String message,
                      @Nullable final String userId,
                      @Nullable final PurchaseData purchaseData) {
        write(config, LogLevel.DEBUG, action, message, userId,
                null, purchaseData, null);
    }

    static void error(@NonNull final OneStoreConfig config,
                      @NonNull final String action,
                      @NonNull String message,
                      @Nullable final String userId,
                      @Nullable final IapResult result,
                      @Nullable final IapProduct product) {
        // The product is flattened into a map and passed as extras, so its keys are added after
        // all others. When product is null, nothing extra is logged.
        Map<String, Object> productMap = null;
        if (product != null) {
            productMap = new HashMap<>();
            productMap.put("productSeq", product.getProductSequence());
            productMap.put("productID", product.getProductId());
            productMap.put("productType", product.getProductType());
            productMap.put("productActivated", product.isActivated());
        }
        write(config, LogLevel.ERROR, action, message, userId,
                result, null, productMap);
    }

    static void error(@NonNull final OneStoreConfig config,
                      @NonNull final String action,
                      @NonNull String message,
                      @Nullable final String userId,
                      @Nullable final IapResult result,
                      @Nullable final PurchaseData purchaseData) {
        // Unlike the product overload, this one passes the purchase itself, so payment, product
        // and receipt fields are logged instead of product sequence and activation.
        write(config, LogLevel.ERROR, action, message, userId,
                result, purchaseData, null);
    }

    static void error(@NonNull final OneStoreConfig config,
                      @NonNull final String action,
                      @NonNull String message,
                      @Nullable final String userId,
                      @Nullable final IapResult result) {
        write(config, LogLevel.ERROR, action, message, userId,
                result, null, null);
    }

    // endregion


    // region : [Private Methods]
    private static void write(@NonNull final OneStoreConfig config,
                              @NonNull final LogLevel logLevel,
                              @NonNull final String action,
                              @NonNull String message,
                              @Nullable final String userId,
                              @Nullable final IapResult result,
                              @Nullable final PurchaseData purchaseData,
                              @Nullable final Map<String, Object> extras) {
        // Make Logging Data
        final Map<String, Object> logData = new HashMap<>();
        // These four keys are written on every entry. serviceZone uses the enum constant's name,
        // so the config needs a non-null zone.
        logData.put("action", action);
        logData.put("appKey", config.getAppKey());
        logData.put("serviceZone", config.getServiceZone().name());
        logData.put("storeCode", config.getStoreCode());
        // When no user is known, userID is left out rather than stored as null.
        if (userId != null) {
            logData.put("userID", userId);
        }

        // Only the cause inside the IapResult is inspected for detail. Without a result there are
        // no error keys and no detail keys.
        Throwable throwable = null;
        if (result != null) {
            logData.put("errorCode", result.getCode());
            logData.put("errorMessage", result.getMessage());
            throwable = result.getCause();
        }

        if (throwable != null) {
            // The cause's own result supplies a second, more specific code and message. It is
            // tagged with source so the two error layers can be told apart. Causes of other types
            // add no detail keys.
            if (throwable instanceof MobillException) {
                final MobillResult mobillResult = ((MobillException) throwable).getResult();
                logData.put("detailErrorCode", mobillResult.getCode());
                logData.put("detailErrorMessage", mobillResult.getMessage());
                logData.put("source", "MOBILL");
            }
            if (throwable instanceof OneStoreException) {
                final OneStoreResult oneStoreResult = ((OneStoreException) throwable).getResult();
                logData.put("detailErrorCode", oneStoreResult.getCode());
                logData.put("detailErrorMessage", oneStoreResult.getMessage());
                logData.put("source", "ONESTORE");
            }
        }

        if (purchaseData != null) {
            // The purchase fields are added on debug entries too, so the receipt is logged along
            // with them.
            logData.put("paymentID", purchaseData.getPaymentId());
            logData.put("productID", purchaseData.getProductId());
            logData.put("txtReceipt", purchaseData.getReceipt());
            try {
                final String developerPayload = purchaseData.getDeveloperPayload();
                // The payload is treated as Base64 of a JSON object and is stored decoded and
                // indented by 2 spaces. If it is not Base64 or the decoded text is not JSON, only
                // this key is skipped and the rest of the entry is still logged.
                if (!TextUtils.isEmpty(developerPayload)) {
                    // new String turns the decoded bytes into text with the platform default
                    // charset before they are parsed as JSON.
                    logData.put("developerPayload",
                            new JSONObject(new String(
                                    Base64.decode(developerPayload, Base64.NO_WRAP)))
                                    .toString(2));
                }
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (extras != null) {
            // Extras go in last, so any key they share with an earlier entry, such as productID,
            // replaces that value.
            logData.putAll(extras);
        }

        // The context from config selects the InternalLogger instance. The level chosen by the
        // public overload travels with the message and the assembled map.
        InternalLogger.getInstance(config.getContext()).log(LOG_TAG, logLevel, message, logData);
    }
    // endregion

}
