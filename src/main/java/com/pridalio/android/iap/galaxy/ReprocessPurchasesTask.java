/*
 * Finds the purchases of the given product types and sends each one through verification, choosing
 * the flow from its developer payload. For each type, the client's Galaxy purchases are queried.
 * Each purchase is tried as a reserved payload, then as a non-reserved payload, and if neither
 * parses, a new non-reserved payload is built from the product and its store details. The matching
 * verify task does the work, and its result or IapException is wrapped in an IapPurchaseResult, so
 * one failing purchase does not stop the others. Only a failed purchase query for a type aborts
 * the run and rethrows.
 */
package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.galaxy.client.GalaxyProduct;
import com.pridalio.android.iap.galaxy.client.GalaxyPurchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class ReprocessPurchasesTask extends IapTask {
    private static final String TAG = "ReprocessPurchasesTask";

    @NonNull private final GalaxyPurchaseClient store;
    /**
     * The order of the list sets the order in which types are processed and results are appended.
     */
    @NonNull private final List<String> productTypes;
    @NonNull private final String userId;

    ReprocessPurchasesTask(
            @NonNull GalaxyPurchaseClient store,
            @NonNull String[] productTypes,
            @NonNull String userId) {
        // Arrays.asList wraps the caller's array rather than copying it.
        this(
                store,
                Arrays.asList(productTypes),
                userId);
    }

    ReprocessPurchasesTask(
            @NonNull GalaxyPurchaseClient store,
            @NonNull String productType,
            @NonNull String userId) {
        this(
                store,
                Collections.singletonList(productType),
                userId);
    }

    private ReprocessPurchasesTask(
            @NonNull GalaxyPurchaseClient store,
            @NonNull List<String> productTypes,
            @NonNull String userId) {
        this.store = store;
        this.productTypes = productTypes;
        this.userId = userId;
    }

    @NonNull
    @Override
    public Object call() throws IapException {
        return reprocess();
    }

    // Reprocesses the purchases of the product types given to the constructor.
    @NonNull
    public List<IapPurchaseResult> reprocess()
            throws IapException {
        IapLog.d(TAG, "Execute the purchases reprocessing task."
                + "\nuserId: " + userId
                + "\nproductTypes: " + productTypes);

        // Holds one entry per purchase across all types, in query order; for example, types with 2
        // and 1 purchases give three results.
        final List<IapPurchaseResult> purchaseResults = new ArrayList<>();

        for (String productType : productTypes) {

            IapLog.d(TAG, "Start to reprocess purchases("  + productType + ")");

            // Query purchase for product type.
            final List<GalaxyPurchase>
                    purchases = queryPurchases(productType);

            // Report if purchases exist.
            if (!purchases.isEmpty()) {
                reportProgress("Reprocess purchases ("
                        + "productType: " + productType
                        + ", " + purchases.size() + " purchases).");
            }

            for (GalaxyPurchase currentPurchase : purchases) {

                IapLog.d(TAG, "Purchase: " + currentPurchase);

                IapPurchaseResult purchaseResult;

                // Any IapException from reprocessPurchase, including failed product or detail
                // lookups on the fallback path, becomes a failed result instead of ending the
                // loop.
                try {
                    // Process purchases that are not confirmed from the purchase list
                    final IapPurchase purchase = reprocessPurchase(currentPurchase);
                    purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), purchase);

                } catch (IapException exception) {
                    purchaseResult = new IapPurchaseResult(exception);
                }

                purchaseResults.add(purchaseResult);
            }
        }

        IapLog.d(TAG, "Purchases reprocessing task finished: " + purchaseResults);

        return purchaseResults;
    }

    @NonNull
    private List<GalaxyPurchase> queryPurchases(@NonNull String productType)
            throws IapException {
        try {
            return store.queryGalaxyPurchases(productType);

        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query purchases: " + exception);
            reportError(exception);
            throw exception;
        }
    }

    /**
     * The reserved check comes first, so a payload that parses as reserved never reaches
     * non-reserved parsing or the fallback path.
     */
    private IapPurchase reprocessPurchase(@NonNull GalaxyPurchase currentPurchase)
            throws IapException {
        // Check if reserved purchase flow.
        final ReservedPurchasePayload reservedPurchasePayload =
                PayloadFactory.parseReservedPayloadFromPurchase(currentPurchase);

        if (reservedPurchasePayload != null) {
            // Process reserved purchase flow.
            return processReservedPayload(currentPurchase, userId, reservedPurchasePayload);
        }

        // It is not the reserved purchase flow.
        // Check if is the non-reserved purchase flow.
        final NonReservedPurchasePayload nonReservedPurchasePayload =
                PayloadFactory.parsePayloadFromPurchase(currentPurchase);

        if (nonReservedPurchasePayload != null) {
            // Process non-reserved purchase flow.
            return processNonReservedPayload(currentPurchase, userId, nonReservedPurchasePayload);
        }

        // If not, reissue the non-reserved payload.
        // Query product.
        final IapProduct product = queryProduct(currentPurchase);

        // Query product details for product.
        final GalaxyProduct productDetails = queryProductDetails(product.getProductType(), currentPurchase);

        // Reissue non-reserve purchase.
        final NonReservedPurchasePayload newNonReservedPurchasePayload =
                PayloadFactory.createPayloadFromProduct(product, productDetails, userId);

        // Process the purchase with the reissued non-reserved payload.
        return processNonReservedPayload(currentPurchase, userId, newNonReservedPurchasePayload);
    }

    @NonNull
    private IapProduct queryProduct(final @NonNull GalaxyPurchase purchase)
            throws IapException {
        try {
            // Any IapException is logged with the purchase and rethrown, and reprocess then
            // records it as that purchase's failure.
            return store.getProduct(purchase.getProductId(), false);

        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product." + exception);
            reportError(exception, purchase);
            throw exception;
        }
    }

    @NonNull
    private GalaxyProduct queryProductDetails(
            @NonNull String productType,
            final @NonNull GalaxyPurchase purchase)
            throws IapException {
        try {
            return store.getGalaxyProduct(productType, purchase.getProductId());

        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product details." + exception);
            reportError(exception, purchase);
            throw exception;
        }
    }

    @NonNull
    private IapPurchase processReservedPayload(
            @NonNull final GalaxyPurchase purchase,
            @NonNull final String userId,
            @NonNull final ReservedPurchasePayload payload)
            throws IapException {
        // The returned IapPurchase, or any IapException, comes straight from the verify task's
        // execute.
        return new ReservedVerifyPurchaseTask(store, purchase, userId, payload).execute();
    }

    @NonNull
    private IapPurchase processNonReservedPayload(
            @NonNull final GalaxyPurchase purchase,
            @NonNull final String userId,
            @NonNull final NonReservedPurchasePayload payload)
            throws IapException {
        return new NonReservedVerifyPurchaseTask(store, purchase, userId, payload).execute();
    }

    private void reportProgress(@NonNull String message) {
        IapLogger.logDebug(
                store,
                "REPROCESS_PURCHASES",
                message,
                userId);
    }

    private void reportError(@NonNull IapException exception) {
        reportError(exception, null);
    }

    /**
     * purchase is null when the failure is a type-level purchase query rather than a lookup for
     * one purchase.
     */
    private void reportError(@NonNull IapException exception, @Nullable GalaxyPurchase purchase) {
        IapLogger.logErrorWithPayment(
                store,
                "REPROCESS_PURCHASES",
                exception.getMessage(),
                userId,
                exception.getResult(),
                purchase);
    }
}
