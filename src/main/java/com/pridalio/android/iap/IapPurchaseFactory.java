/*
 * Builds an IapPurchase from the billing server's MobillPurchase by copying all seventeen values
 * one to one, so the two match field for field. Nothing is derived or checked. A null from the
 * source lands in the matching field, and the extras map is handed over as getExtras returns it.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.mobill.MobillPurchase;

/**
 * Turns the billing server's verified purchases into {@link IapPurchase}s, developer payload and
 * extras (e.g. "gamebasePayload") included.
 */
public final class IapPurchaseFactory {

    private IapPurchaseFactory() {
    }

    @NonNull
    public static IapPurchase newPurchase(@NonNull MobillPurchase purchase) {
        // The setter order carries no meaning, since each value is independent and build runs only
        // after all are set.
        return IapPurchase.newBuilder()
                .setStoreCode(purchase.getStoreCode())
                .setProductSeq(purchase.getProductSeq())
                .setProductId(purchase.getProductId())
                .setProductType(purchase.getProductType())
                .setPaymentSequence(purchase.getPaymentSequence())
                .setPaymentId(purchase.getPaymentId())
                .setOriginalPaymentId(purchase.getOriginalPaymentId())
                .setLinkedPaymentId(purchase.getLinkedPaymentId())
                .setPurchaseType(purchase.getPurchaseType())
                .setPrice(purchase.getPrice())
                .setPriceCurrencyCode(purchase.getPriceCurrencyCode())
                .setUserId(purchase.getUserId())
                .setAccessToken(purchase.getAccessToken())
                .setExpiryTime(purchase.getExpiryTime())
                .setPurchaseTime(purchase.getPurchaseTime())
                .setExtras(purchase.getExtras())
                .setDeveloperPayload(purchase.getDeveloperPayload())
                .build();
    }
}
