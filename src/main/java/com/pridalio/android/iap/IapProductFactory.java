/*
 * Maps the billing server's product details onto an IapProduct field by field, with no price data
 * carried over.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.mobill.MobillProductDetails;

/**
 * Turns the billing server's products into {@link IapProduct}s.
 */
public final class IapProductFactory {

    private IapProductFactory() {
    }

    @NonNull
    public static IapProduct newProduct(@NonNull MobillProductDetails productDetails) {
        // Copies the six values as returned, nulls included. Nothing is checked or converted.
        return new IapProduct.Builder()
                .setProductId(productDetails.getProductId())
                .setProductSequence(productDetails.getProductSequence())
                .setProductType(productDetails.getProductType())
                .setProductTitle(productDetails.getProductTitle())
                .setProductDescription(productDetails.getProductDescription())
                .setActivated(productDetails.isActivated())
                .build();
    }
}
