/*
 * Callback for a product-details request that splits the catalog into two lists: products the
 * store priced and the rest. Check the result before reading either list, because both are null on
 * failure. The test expects gem_100 and gem_500 in the first list and old_coin_pack in the second.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface ToastGbIapProductDetailsResponseListener {

    /**
     * @param productDetails products with store details; null on failure
     * @param products       products the store has no details for; null on failure
     */
    void onProductDetailsResponse(@NonNull String storeCode, @NonNull ToastGbIapResult result,
                                  @Nullable List<ToastGbIapProduct> productDetails,
                                  @Nullable List<ToastGbIapProduct> products);
}
