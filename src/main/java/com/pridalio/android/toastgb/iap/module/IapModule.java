/*
 * Contract between the game SDK and a store module. The module is initialized before use and
 * disposed at the end. One purchases-updated listener is registered, and products and purchases
 * are then queried or bought. Every outcome returns through a listener rather than a return value.
 * In the test, the module throws IllegalStateException on a second initialize and on requests
 * after dispose.
 */
package com.pridalio.android.toastgb.iap.module;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;

/**
 * A store module that the game SDK loads and drives: one module per store code.
 */
public interface IapModule {

    void initialize();

    void dispose();

    @NonNull
    String getStoreCode();

    boolean isInitialized();

    /**
     * Purchase-flow outcomes arrive only through this listener, so it has to be set before
     * launchPurchaseFlow.
     */
    void setPurchasesUpdatedListener(@NonNull ToastGbIapPurchasesUpdatedListener listener);

    /**
     * The activity is nullable in the signature, but the test's module reports a null activity as
     * INVALID_PARAMETER through the listener instead of throwing.
     */
    void requestProductDetails(@Nullable Activity activity,
                               @NonNull ToastGbIapProductDetailsResponseListener listener);

    /**
     * The test's module answers this with NOT_SUPPORTED_MODULE and a null list.
     */
    void requestActivatedPurchases(@Nullable Activity activity,
                                   @NonNull ToastGbIapPurchasesResponseListener listener);

    void requestConsumablePurchases(@Nullable Activity activity,
                                    @NonNull ToastGbIapPurchasesResponseListener listener);

    /**
     * Returns before the outcome is known. The outcome reaches the listener set by
     * setPurchasesUpdatedListener.
     */
    void launchPurchaseFlow(@NonNull Activity activity,
                            @NonNull ToastGbIapPurchaseFlowParams flowParams);

    void setUserId(@Nullable String userId);

    void setDebugMode(boolean debugMode);
}
