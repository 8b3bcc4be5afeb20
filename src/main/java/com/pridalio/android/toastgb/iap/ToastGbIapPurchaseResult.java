/*
 * Pairs a result with the purchase it produced. The purchase is null when the result failed, as in
 * the test's canceled payment, so check getResult first.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One entry of a purchases-updated callback: the result, and the purchase when it succeeded.
 */
public class ToastGbIapPurchaseResult {

    @NonNull
    private final ToastGbIapResult result;
    @Nullable
    private final ToastGbIapPurchase purchase;

    public ToastGbIapPurchaseResult(@NonNull ToastGbIapResult result,
                                    @Nullable ToastGbIapPurchase purchase) {
        this.result = result;
        this.purchase = purchase;
    }

    @NonNull
    public ToastGbIapResult getResult() {
        return result;
    }

    @Nullable
    public ToastGbIapPurchase getPurchase() {
        return purchase;
    }
}
