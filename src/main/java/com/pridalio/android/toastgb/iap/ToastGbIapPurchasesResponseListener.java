/*
 * Callback for a purchases query. The store code names the answering module. Read the result
 * first, because the list is null on failure.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface ToastGbIapPurchasesResponseListener {

    /**
     * @param purchases the purchases; null on failure
     */
    void onPurchasesResponse(@NonNull String storeCode, @NonNull ToastGbIapResult result,
                             @Nullable List<ToastGbIapPurchase> purchases);
}
