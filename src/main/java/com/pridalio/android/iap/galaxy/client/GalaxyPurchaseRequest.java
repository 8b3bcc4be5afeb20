/*
 * Pairs an item id with a payload, both fixed at build time through a nested builder.
 */
package com.pridalio.android.iap.galaxy.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A payment request: the item to buy and the payload that the store hands back on the purchase as
 * its pass-through parameter.
 */
public class GalaxyPurchaseRequest {

    @Nullable
    private final String productId;

    @Nullable
    private final String payload;

    /**
     * Private, so Builder.build is the only way to create a request.
     */
    private GalaxyPurchaseRequest(@Nullable String productId, @Nullable String payload) {
        this.productId = productId;
        this.payload = payload;
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    /**
     * Returns the builder's payload under the store's name for it, so whatever setPayload received
     * comes back here, null included.
     */
    @Nullable
    public String getPassThroughParam() {
        return payload;
    }

    public static class Builder {

        @Nullable
        private String productId;

        @Nullable
        private String payload;

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setPayload(@Nullable String payload) {
            this.payload = payload;
            return this;
        }

        @NonNull
        public GalaxyPurchaseRequest build() {
            // Builds even when setProductId was never called, giving a null product id.
            return new GalaxyPurchaseRequest(productId, payload);
        }
    }
}
