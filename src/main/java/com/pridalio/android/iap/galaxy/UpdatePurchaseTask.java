package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.galaxy.client.GalaxyProduct;
import com.pridalio.android.iap.galaxy.client.GalaxyPurchase;
import com.pridalio.android.iap.galaxy.client.GalaxyStoreResult;
import com.pridalio.android.iap.galaxy.result.ResultMapper;
import com.pridalio.android.util.TextUtil;

/**
 * An {@link com.pridalio.android.iap.IapTask} implementation to update purchases
 * already made.
 */
class UpdatePurchaseTask extends IapTask {
    /**
     * Tag for every log line this task writes.
     */
    private static final String TAG = "UpdatePurchaseTask";

    @NonNull
    private final GalaxyPurchaseClient store;

    @Nullable
    private final String userId;

    @NonNull
    private final GalaxyStoreResult clientResult;

    @Nullable
    private final GalaxyPurchase clientPurchase;


    /**
     * userId and clientPurchase may be null here; updatePurchase() rejects both before any store
     * call.
     */
    UpdatePurchaseTask(@NonNull GalaxyPurchaseClient store, @Nullable String userId, @NonNull GalaxyStoreResult clientResult,
                       @Nullable GalaxyPurchase clientPurchase) {
        this.store = store;
        this.userId = userId;
        this.clientResult = clientResult;
        this.clientPurchase = clientPurchase;
    }

    @NonNull
    @Override
    public Object call() throws IapException {
        return updatePurchase();
    }

    /**
     * Executes the purchases updating task.
     *
     * @return updated {@link IapPurchase}
     * @throws IapException if error occurs.
     */
    @NonNull
    public IapPurchase updatePurchase() throws IapException {
        // Logs the raw client result before it is checked, so failed results also show up in debug
        // output.
        IapLog.d(TAG, "Execute the purchases updating task.\n"
                + "userId: " + userId + '\n'
                + "result: " + clientResult);

        // The event is logged before the result check, so every update attempt is recorded,
        // failures included.
        logEvent("Update purchase (responseCode: " + clientResult + ").");

        // A failed client result is checked first, so it is reported with its mapped result rather
        // than as a missing purchase.
        checkResult(clientResult);

        // A null purchase and an empty user id both fail with code 5, and each is reported before
        // it is thrown.
        if (clientPurchase == null) {
            final IapException iapException = new IapException(IapResult.DEVELOPER_ERROR, "Purchase cannot be null.");
            reportError(iapException);
            throw iapException;
        }

        if (TextUtil.isEmpty(userId)) {
            IapLog.i(TAG, "User id is null or empty.");
            final IapException iapException = new IapException(IapResult.DEVELOPER_ERROR, "User id is null or empty.");
            reportError(iapException);
            throw iapException;
        }

        // From here clientPurchase is non-null and userId is non-empty.
        final IapPurchase updatedPurchase = resolvePurchase(clientPurchase, userId);

        IapLog.d(TAG, "Purchases updating task finished: " + updatedPurchase);
        return updatedPurchase;
    }

    /**
     * Checks the response.
     *
     * @param result {@link GalaxyStoreResult} instance to check
     * @throws IapException if error occurs
     */
    private void checkResult(GalaxyStoreResult result) throws IapException {
        // Successful results pass through silently; only failures are mapped, reported and thrown.
        if (result.isFailure()) {
            final IapResult iapResult = ResultMapper.toIapResult(result);

            reportError(iapResult);

            throw new IapException(iapResult);
        }
    }

    /**
     * Resolves the {@link GalaxyPurchase}.
     *
     * @param clientPurchase Purchase to update
     * @param userId         User identifier
     * @return Resolved {@link IapPurchase}
     * @throws IapException if error occurs
     */
    @NonNull
    private IapPurchase resolvePurchase(@NonNull GalaxyPurchase clientPurchase, @NonNull String userId)
            throws IapException {
        // A null reserved payload selects the non-reserved flow, which builds its payload from
        // store product data instead.
        final ReservedPurchasePayload reservedPayload = PayloadFactory.parseReservedPayloadFromPurchase(clientPurchase);

        if (reservedPayload != null) {
            // Reserved purchase flow
            return runReservedTask(clientPurchase, userId, reservedPayload);
        } else {
            // Non-reserved purchase flow
            IapLog.i(TAG, "DeveloperPayload of purchase is null.");

            if (TextUtil.isEmpty(this.userId)) {
                IapLog.i(TAG, "User id is null or empty.");

                final IapResult result = IapResults.USER_ID_NOT_REGISTERED;
                reportError(result);
                throw new IapException(result);
            }

            // The product type from this query is needed for the details query, so the two calls
            // must stay in this order.
            final IapProduct product = queryProduct(clientPurchase.getProductId());
            final GalaxyProduct productDetails =
                    queryProductDetails(product.getProductType(), clientPurchase.getProductId());

            final NonReservedPurchasePayload payload =
                    PayloadFactory.createPayloadFromProduct(product, productDetails, this.userId);

            return runNonReservedTask(clientPurchase, userId, payload);
        }
    }

    /**
     * Queries {@link IapProduct} for the given product id.
     *
     * @param productId Product identifier
     * @return {@link IapProduct} to resolve
     * @throws IapException if error occurs
     */
    @NonNull
    private IapProduct queryProduct(@NonNull String productId) throws IapException {
        try {
            return store.getProduct(productId, false);
        } catch (IapException e) {
            // The same exception is rethrown after reporting, so callers see the store's original
            // result.
            IapLog.e(TAG, "Failed to query product." + e);

            reportError(e);

            throw e;
        }
    }

    /**
     * Queries {@link GalaxyProduct} for the given product id.
     *
     * @param productType Product type
     * @param productId   Product identifier
     * @return {@link GalaxyProduct} to resolve
     * @throws IapException if error occurs
     */
    @NonNull
    private GalaxyProduct queryProductDetails(@NonNull String productType, @NonNull String productId)
            throws IapException {
        try {
            return store.getGalaxyProduct(productType, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);

            reportError(e);

            throw e;
        }
    }

    /**
     * Runs the purchase verification task.
     *
     * @param clientPurchase {@link GalaxyPurchase} to verify
     * @param userId         User identifier
     * @param payload        Reserved payload
     * @return {@link IapPurchase} resulted
     * @throws IapException if error occurs
     */
    @NonNull
    private IapPurchase runReservedTask(@NonNull GalaxyPurchase clientPurchase, @NonNull String userId,
                                        @NonNull ReservedPurchasePayload payload) throws IapException {
        try {
            // The verification runs synchronously on this thread. Its failures are only logged
            // here because the verification task records them itself.
            return new ReservedVerifyPurchaseTask(store, clientPurchase, userId, payload).execute();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    /**
     * Runs the purchase verification task.
     *
     * @param clientPurchase {@link GalaxyPurchase} to verify
     * @param userId         User identifier
     * @param payload        Non-reserved payload
     * @return {@link IapPurchase} resulted
     * @throws IapException if error occurs
     */
    @NonNull
    private IapPurchase runNonReservedTask(@NonNull GalaxyPurchase clientPurchase,
                                           @NonNull String userId,
                                           @NonNull NonReservedPurchasePayload payload)
            throws IapException {
        try {
            return new NonReservedVerifyPurchaseTask(store, clientPurchase, userId, payload).execute();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    /**
     * Logs iap task event.
     *
     * @param description Description of the event
     */
    private void logEvent(@NonNull String description) {
        IapLogger.logDebug(store, "UPDATE_PURCHASES", description, userId);
    }

    /**
     * Report errors.
     *
     * @param iapResult {@link IapResult} of the error
     */
    private void reportError(@NonNull IapResult iapResult) {
        // Wraps the result so that every report goes through the same exception-based path.
        reportError(new IapException(iapResult));
    }

    /**
     * Report errors.
     *
     * @param exception {@link IapException} of the error
     */
    private void reportError(@NonNull IapException exception) {
        // Attaches clientPurchase, which can still be null when the null-purchase error is
        // reported.
        reportError(exception, clientPurchase);
    }

    /**
     * Report errors.
     *
     * @param exception {@link IapException} of the error
     * @param purchase  Purchase related to the error
     */
    private void reportError(@NonNull IapException exception, @Nullable GalaxyPurchase purchase) {
        // Exception messages may be null; the logger always receives a non-null description.
        final String description = exception.getMessage() == null ? "" : exception.getMessage();

        IapLogger.logErrorWithPayment(store, "UPDATE_PURCHASES", description, userId, exception.getResult(), purchase);
    }
}
