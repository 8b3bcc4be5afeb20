/*
 * Checks that a product can be bought before a purchase starts, and returns its combined store
 * details. prepare runs the steps in order: it rejects an empty user id, loads the product from
 * the client, requires it to be activated and of a consumable type, then fetches its Galaxy
 * details and merges both through toProductDetails. Each failure is logged through IapLogger under
 * PREPARE_PURCHASE with the user id, and then the same exception is rethrown, so the caller gets
 * the original error. call lets the task run as an IapTask.
 */
package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.galaxy.client.GalaxyProduct;
import com.pridalio.android.util.TextUtil;

class PreparePurchaseTask extends IapTask {
    private static final String TAG = "PreparePurchaseTask";

    @NonNull private final GalaxyPurchaseClient store;
    @NonNull private final String productId;
    @Nullable private final String userId;

    @NonNull
    @Override
    public Object call() throws IapException {
        return prepare();
    }

    PreparePurchaseTask(
            @NonNull GalaxyPurchaseClient store,
            @NonNull String productId,
            @Nullable String userId) {
        this.store = store;
        this.productId = productId;
        this.userId = userId;
    }

    @NonNull
    public IapProductDetails prepare() throws IapException {
        IapLog.d(TAG, "Execute the purchase preparation task."
                + "\nproductId: " + productId + "\nuserId: " + userId);

        reportProgress("Prepare purchase flow(" + productId + ").");

        // A null or empty userId stops the flow before any call to the store.
        if (TextUtil.isEmpty(userId)) {
            final IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
            reportError(exception);
            throw exception;
        }

        // Query product for passed product id.
        final IapProduct product = getActivatedProduct(productId);

        // Query product details for the product.
        final GalaxyProduct productDetails = queryProductDetails(product);

        return GalaxyPurchaseClient.toProductDetails(product, productDetails);
    }

    @NonNull
    private IapProduct getActivatedProduct(@NonNull String productId) throws IapException {
        // Stored product flags are checked here; store details are fetched only after both checks
        // pass.
        final IapProduct product = store.getProduct(productId, false);

        if (!product.isActivated()) {
            final IapException exception = IapExceptions.newProductNotActivated(productId);
            reportError(exception);
            throw exception;
        }

        // Only types accepted by isConsumableType get through; this error log also carries the
        // product, because by now it is known.
        if (!GalaxyPurchaseClient.isConsumableType(product.getProductType())) {
            final IapException exception = IapExceptions.newProductTypeNotSupported(product.getProductType());
            reportError(exception, product);
            throw exception;
        }

        return product;
    }

    @NonNull
    private GalaxyProduct queryProductDetails(@NonNull IapProduct product)
            throws IapException {
        // The try exists only so that a failed detail query is logged under this task's tag before
        // it propagates.
        try {
            return store.getGalaxyProduct(product.getProductType(), product.getProductId());

        } catch (IapException exception) {
            reportError(exception);
            throw exception;
        }
    }

    private void reportProgress(@NonNull String message) {
        IapLogger.logDebug(store, "PREPARE_PURCHASE", message, userId);
    }

    private void reportError(@NonNull IapException exception) {
        reportError(exception, null);
    }

    /**
     * product is null when the failure happens before a product has been loaded.
     */
    private void reportError(@NonNull IapException exception, @Nullable IapProduct product) {
        IapLogger.logErrorWithProduct(store, "PREPARE_PURCHASE",
                exception.getMessage(), userId, exception.getResult(), product);
    }
}
