/*
 * Returns a user's consumable purchases, after first reprocessing any that are still pending.
 * query rejects an empty user id, runs ReprocessPurchasesTask for the "item" type, and then asks
 * the client for the consumable purchases. A non-empty result is logged under
 * QUERY_CONSUMABLE_PURCHASES as a JSON summary of product and payment ids. A failed fetch is
 * logged under the same tag and rethrown.
 */
package com.pridalio.android.iap.galaxy;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class QueryConsumablePurchasesTask extends IapTask {
    private static final String TAG = "QueryConsumablePurchasesTask";

    @NonNull private final GalaxyPurchaseClient store;
    @Nullable private final String userId;

    @NonNull
    @WorkerThread
    @Override
    public Object call() throws IapException {
        return query();
    }

    QueryConsumablePurchasesTask(@NonNull GalaxyPurchaseClient store, @Nullable String userId) {
        this.store = store;
        this.userId = userId;
    }

    @NonNull
    @WorkerThread
    public List<IapPurchase> query() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task."
                + "\nuserId: " + userId);

        // A null or empty userId is rejected before reprocessing or any store query.
        if (TextUtils.isEmpty(userId)) {
            final IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
            reportError(exception);
            throw exception;
        }

        // Process purchases that are not confirmed from the purchase list
        ReprocessPurchasesTask reprocessTask
                = new ReprocessPurchasesTask(store, "item", userId);
        // The list of per-purchase results is ignored here. Individual purchase failures are
        // caught inside reprocess, but a failed purchase query inside it throws and aborts this
        // whole query.
        reprocessTask.reprocess();

        // Get consumable purchases
        final List<IapPurchase> purchases = fetchPurchases(userId);
        IapLog.d(TAG, "Consumable purchases query was successful: " + purchases);

        // An empty list is returned without a success log entry.
        if (!purchases.isEmpty()) {
            reportSuccess("Consumable purchases query was successful("
                    + purchases.size() + " purchases).", purchases);
        }

        return purchases;
    }

    @NonNull
    private List<IapPurchase> fetchPurchases(@NonNull String userId)
            throws IapException {
        try {
            return store.queryConsumablePurchases(userId);

        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + exception);
            reportError(exception);
            throw exception;
        }
    }

    private void reportSuccess(@NonNull String message, @NonNull List<IapPurchase> purchases) {
        // Each purchase becomes a two-key map; for example, two purchases give a JSON array of two
        // objects, each with productId and paymentId.
        final List<Map<String, String>> maps = new ArrayList<>();

        for (IapPurchase currentPurchase : purchases) {
            final Map<String, String> map = new HashMap<>();
            map.put("productId", currentPurchase.getProductId());
            map.put("paymentId", currentPurchase.getPaymentId());

            maps.add(map);
        }

        final Map<String, Object> metadata = new HashMap<>();
        // If JSON conversion fails, the stack trace is printed and the log is still sent, without
        // the txtPurchases entry.
        try {
            // List of maps -> JSON -> String
            metadata.put("txtPurchases", new Json(maps).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        IapLogger.logDebugWithExtra(
                store,
                "QUERY_CONSUMABLE_PURCHASES",
                message,
                userId,
                metadata);
    }

    private void reportError(@NonNull IapException exception) {
        String exceptionMessage = exception.getMessage();
        // A null message is replaced with an empty string before it is passed to the logger.
        if (exceptionMessage == null) {
            exceptionMessage = "";
        }

        IapLogger.logError(store, "QUERY_CONSUMABLE_PURCHASES",
                exceptionMessage, userId, exception.getResult());
    }
}
