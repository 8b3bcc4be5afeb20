package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.galaxy.client.GalaxyPurchase;

/**
 * An {@link com.pridalio.android.iap.IapTask} implementation to verify purchases
 * already made.
 */
abstract class VerifyPurchaseTask<T extends PurchasePayload> extends IapTask {

    /**
     * Tag for every log line this task writes.
     */
    private static final String TAG = "VerifyPurchaseTask";

    @NonNull
    private final GalaxyPurchaseClient store;

    @NonNull
    private final GalaxyPurchase clientPurchase;

    @NonNull
    private final String userId;

    @NonNull
    private final T payload;

    VerifyPurchaseTask(@NonNull GalaxyPurchaseClient store,
                       @NonNull GalaxyPurchase clientPurchase,
                       @NonNull String userId,
                       @NonNull T payload) {
        this.store = store;
        this.clientPurchase = clientPurchase;
        this.userId = userId;
        this.payload = payload;
    }

    /**
     * call() and execute() share one path, so the task behaves the same whether it is run directly
     * or through IapTask.
     */
    @NonNull
    @Override
    public Object call() throws IapException {
        return execute();
    }

    /**
     * Executes the purchase verification task.
     * <p>
     * Verifies the purchase, marks it as verified
     * and consumes it if the product is consumable.
     *
     * @return {@link IapPurchase} verified
     * @throws IapException if error occurs
     */
    @NonNull
    public IapPurchase execute() throws IapException {
        // Shared verification sequence for both flows. Only verify() differs between subclasses.
        IapLog.d(TAG, "Execute the purchase verification task.\n"
                + "purchase: " + clientPurchase + '\n'
                + "developerPayload: " + payload);

        // Unsupported product types fail before any store call, so nothing is verified,
        // status-changed or consumed.
        validateProductType();

        final IapPurchase purchase;
        try {
            purchase = verifyPurchase();
        } catch (IapException e) {
            // After a code 105 verification failure, a consumable purchase is still consumed
            // before the error is rethrown. Every other code rethrows without consuming.
            if (e.getResult().getCode() == IapResult.PURCHASE_ALREADY_REFUNDED) {
                consumeIfConsumable();
            }
            throw e;
        }

        // The status change must come before consumption. A status error other than 104 throws
        // here and skips consumption.
        changePurchaseStatus(purchase);
        // Consumption never throws, so a verified purchase is returned even if consuming it fails.
        consumeIfConsumable();

        IapLog.d(TAG, "Purchase verification task finished.");
        return purchase;
    }

    /**
     * Checks whether product type is supported
     *
     * @throws IapException if error occurs
     */
    private void validateProductType() throws IapException {
        final String productType = payload.getProductType();

        if (!GalaxyPurchaseClient.isConsumableType(productType)) {
            final IapException exception = IapExceptions.newProductTypeNotSupported(productType);

            recordError("VERIFY_PURCHASE", exception);

            throw exception;
        }
    }

    /**
     * Tries to verify purchases.
     *
     * @return {@link IapPurchase} verified
     * @throws IapException if error occurs
     */
    @NonNull
    private IapPurchase verifyPurchase() throws IapException {
        try {
            final IapPurchase purchase = verify(store, clientPurchase, userId, payload);

            IapLog.d(TAG, "Purchase verification was successful: " + purchase);

            recordEvent("VERIFY_PURCHASE", "Purchase verification was successful.");

            return purchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);

            // Errors from verify() are recorded here, so callers only need to log them.
            recordError("VERIFY_PURCHASE", e);

            throw e;
        }
    }

    /**
     * Changes the purchase status to VERIFY_COMPLETED.
     * An invalid purchase error (code 104) is recorded but not thrown.
     *
     * @param purchase Purchase whose status is changed
     * @throws IapException if error occurs
     */
    private void changePurchaseStatus(@NonNull IapPurchase purchase) throws IapException {
        try {
            store.changePurchaseStatus(purchase.getAccessToken(), "VERIFY_COMPLETED");

            IapLog.d(TAG, "Purchase status changing was successful: " + purchase.getProductId());

            recordEvent("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.");
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to change purchase status: " + e);

            recordError("CHANGE_PURCHASE_STATUS", e);

            // Code 104 is recorded but tolerated, so the purchase is still consumed and returned.
            if (e.getResult().getCode() != IapResult.PURCHASE_ALREADY_CONSUMED) {
                throw e;
            }
        }
    }

    /**
     * Consumes the purchase if it is consumable.
     * A failed consumption is only recorded.
     */
    private void consumeIfConsumable() {
        // The literal is the receiver, so a null product type simply counts as non-consumable, and
        // case is ignored.
        if ("CONSUMABLE".equalsIgnoreCase(payload.getProductType())) {
            try {
                store.completeGalaxyPurchase(clientPurchase);

                IapLog.d(TAG, "Purchase consumption was successful: " + clientPurchase.getProductId());

                recordEvent("CONSUME_PURCHASE", "Purchase consumption was successful.");
            } catch (IapException e) {
                IapLog.e(TAG, "Failed to consume purchase: " + e);

                // Recorded only; see the note on execute().
                recordError("CONSUME_PURCHASE", e);
            }
        }
    }

    /**
     * Logs iap task event.
     *
     * @param iapTask     Name of the Iap task
     * @param description Description of the event
     */
    private void recordEvent(@NonNull String iapTask, @NonNull String description) {
        IapLogger.logDebugWithPayment(store, iapTask, description, userId, clientPurchase);
    }

    /**
     * Report errors.
     *
     * @param iapTask   Name of the Iap task
     * @param exception {@link IapException} of the error
     */
    private void recordError(@NonNull String iapTask, @NonNull IapException exception) {
        // Exception messages may be null; the logger always receives a non-null description.
        final String description = exception.getMessage() == null ? "" : exception.getMessage();

        IapLogger.logErrorWithPayment(store, iapTask, description, userId, exception.getResult(), clientPurchase);
    }

    /**
     * Verifies purchase.
     *
     * @param store          {@link GalaxyPurchaseClient} used for verification
     * @param clientPurchase {@link GalaxyPurchase} to verify
     * @param userId         User identifier
     * @param payload        {@link PurchasePayload} of the purchase
     * @return {@link IapPurchase} verified
     * @throws IapException if error occurs
     */
    @NonNull
    abstract IapPurchase verify(@NonNull GalaxyPurchaseClient store,
                                @NonNull GalaxyPurchase clientPurchase,
                                @NonNull String userId,
                                @NonNull T payload)
            throws IapException;
}
