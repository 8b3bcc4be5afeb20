/*
 * Copies the code, message and cause out of the given IapResult instead of wrapping it. A purchase
 * result is therefore itself an IapResult, with an optional purchase attached.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The result of one purchase: an {@link IapResult} and, on success, the purchase.
 */
public class IapPurchaseResult extends IapResult {

    @Nullable
    private final IapPurchase purchase;

    /**
     * @param result   처리 결과
     * @param purchase 구매 정보, 실패 시 null
     */
    public IapPurchaseResult(@NonNull IapResult result, @Nullable IapPurchase purchase) {
        super(result.getCode(), result.getMessage(), result.getCause());
        this.purchase = purchase;
    }

    /**
     * A failed result without a purchase.
     *
     * @param exception 실패 원인
     */
    public IapPurchaseResult(@NonNull IapException exception) {
        // Takes the result carried by the exception and leaves the purchase null.
        this(exception.getResult(), null);
    }

    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }
}
