/*
 * Holds one immutable OneStore purchase as four strings, set once in the constructor.
 */
package com.pridalio.android.iap.onestore.client.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A OneStore purchase: its payment id, product id, receipt and the developer payload (Base64 of a
 * JSON object) given at purchase.
 */
public class PurchaseData {

    private final String paymentId;
    private final String productId;
    private final String receipt;
    /**
     * The only field that may be null. Nothing in this class decodes the Base64 JSON, so a reader
     * has to do that itself.
     */
    private final String developerPayload;

    public PurchaseData(@NonNull String paymentId, @NonNull String productId,
                        @NonNull String receipt, @Nullable String developerPayload) {
        this.paymentId = paymentId;
        this.productId = productId;
        this.receipt = receipt;
        this.developerPayload = developerPayload;
    }

    @NonNull
    public String getPaymentId() {
        return paymentId;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getReceipt() {
        return receipt;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }
}
