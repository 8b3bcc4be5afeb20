/*
 * Declares one store's purchase service and the four callbacks it reports through. startSetup
 * prepares the service and dispose releases it. In between, setUserId names whose purchases are
 * handled, and each query answers its own listener with an IapResult and lists that are null on
 * failure. launchPurchaseFlow returns nothing; its outcome goes to the PurchasesUpdatedListener.
 */
package com.pridalio.android.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * An in-app purchase service of one store. Query results come back through the given listener;
 * purchase results, those of {@link #launchPurchaseFlow} included, through the configuration's
 * {@link PurchasesUpdatedListener}.
 */
public interface IapService {

    /**
     * Prepares the service; the outcome goes to the listener.
     */
    void startSetup(@NonNull SetupFinishedListener listener);

    /**
     * Releases the service; results still pending are no longer delivered.
     */
    void dispose();

    /**
     * Sets the user whose purchases the service handles.
     */
    void setUserId(@Nullable String userId);

    /**
     * Nullable, so callers must allow for no user.
     */
    @Nullable
    String getUserId();

    /**
     * Queries the registered products: those the store has details for, and the rest.
     */
    void queryProductDetails(@NonNull Activity activity, @NonNull ProductDetailsResponseListener listener);

    /**
     * Starts a purchase; its result goes to the {@link PurchasesUpdatedListener}.
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params);

    /**
     * Queries the user's consumable purchases not yet consumed by the game.
     */
    void queryConsumablePurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener);

    /**
     * Queries the user's activated purchases (subscriptions).
     */
    void queryActivatedPurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener);

    /**
     * Gets a single IapResult, since setup has no data to return.
     */
    interface SetupFinishedListener {
        void onSetupFinished(@NonNull IapResult result);
    }

    /**
     * Takes a list because one update may carry several purchases, each with its own result and
     * with a purchase only on success.
     */
    interface PurchasesUpdatedListener {
        void onPurchasesUpdated(@NonNull List<IapPurchaseResult> purchaseResults);
    }

    /**
     * Splits the products into two lists: one with store details such as price, and one without.
     */
    interface ProductDetailsResponseListener {
        /**
         * @param productDetailsList products with store details, null on failure
         * @param productList        products without them, null on failure
         */
        void onProductDetailsResponse(@NonNull IapResult result,
                                      @Nullable List<IapProductDetails> productDetailsList,
                                      @Nullable List<IapProduct> productList);
    }

    /**
     * Shared by both purchase queries, consumable and activated.
     */
    interface PurchasesResponseListener {
        /**
         * @param purchases the purchases, null on failure
         */
        void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchases);
    }
}
