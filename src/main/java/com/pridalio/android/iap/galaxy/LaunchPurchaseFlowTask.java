/*
 * Launches a Galaxy Store purchase in three steps that must run in order. PreparePurchaseTask
 * yields the product details, ReservePurchaseTask reserves the purchase and yields a payment
 * sequence, and GalaxyPurchaseClient.startPurchase opens the payment with both. An IapException
 * from any step stops the chain and propagates to the caller, and only a failure in the last step
 * is also logged with the product. launch returns once the payment has started, not when it
 * completes.
 */
package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.util.TextUtil;

import java.util.Map;

class LaunchPurchaseFlowTask extends IapTask {

    private static final String TAG = "LaunchPurchaseFlowTask";

    @NonNull
    private final GalaxyPurchaseClient purchaseClient;

    @NonNull
    private final String productId;

    @Nullable
    private final String userId;

    @Nullable
    private final String developerPayload;

    @Nullable
    private final Map<String, String> extras;

    LaunchPurchaseFlowTask(@NonNull GalaxyPurchaseClient purchaseClient,
                           @NonNull String productId,
                           @Nullable String userId,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        this.purchaseClient = purchaseClient;
        this.productId = productId;
        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * Runs all steps on the calling thread; the preparation and reservation steps are marked for a
     * worker thread.
     */
    @NonNull
    public Void launch() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task."
                + "\nproductId: " + productId
                + "\nuserId: " + userId
                + "\ndeveloperPayload: " + developerPayload);
        logEvent("Launch purchase flow(" + productId + ").");

        // PreparePurchaseTask rejects a missing user id before it looks the product up, so the
        // check below is only a guard for the reservation.
        IapProductDetails productDetails = fetchProductDetails(productId, userId);

        // A missing user id raises an unchecked IllegalArgumentException, not an IapException.
        if (TextUtil.isEmpty(userId)) {
            throw new IllegalArgumentException("User ID cannot be null or empty.");
        }

        // The reservation's payment sequence links the Galaxy payment to this reservation through
        // the payload that startPurchase builds.
        String paymentSequence = reservePurchase(productDetails, userId, developerPayload, extras)
                .getPaymentSeq();
        startPurchase(productDetails, paymentSequence, userId);

        IapLog.i(TAG, "Purchase flow launching was successful.");
        return null;
    }

    /**
     * Logs the failure with the product before rethrowing, so the caller still sees the same
     * IapException.
     */
    private void startPurchase(@NonNull IapProductDetails productDetails,
                               @NonNull String paymentSequence,
                               @NonNull String userId) throws IapException {
        try {
            purchaseClient.startPurchase(productDetails, paymentSequence, userId);
        } catch (IapException e) {
            logFailure(e, productDetails);
            throw e;
        }
    }

    @NonNull
    @WorkerThread
    private IapProductDetails fetchProductDetails(@NonNull String productId, @Nullable String userId)
            throws IapException {
        return new PreparePurchaseTask(purchaseClient, productId, userId).prepare();
    }

    @NonNull
    @WorkerThread
    private IapReservation reservePurchase(@NonNull IapProductDetails productDetails,
                                           @NonNull String userId,
                                           @Nullable String developerPayload,
                                           @Nullable Map<String, String> extras) throws IapException {
        return new ReservePurchaseTask(purchaseClient, productDetails, userId, developerPayload, extras)
                .reserve();
    }

    /**
     * Debug entries are tagged LAUNCH_PURCHASE and carry the task's user id.
     */
    private void logEvent(@NonNull String message) {
        IapLogger.logDebug(purchaseClient, "LAUNCH_PURCHASE", message, userId);
    }

    private void logFailure(@NonNull IapException e, @Nullable IapProduct product) {
        // A null exception message is logged as an empty string.
        String message = e.getMessage() == null ? "" : e.getMessage();
        IapLogger.logErrorWithProduct(purchaseClient, "LAUNCH_PURCHASE", message, userId, e.getResult(), product);
    }

    /**
     * Lets the task run through the IapTask contract, doing the same work as launch.
     */
    @NonNull
    @Override
    public Object call() throws IapException {
        return launch();
    }

}
