/*
 * Carries the product id and two optional payloads into launchPurchaseFlow. It is built only
 * through newBuilder, because the constructor is private. The payloads come back on the resulting
 * purchase.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What the game SDK asks a module to buy.
 */
public class ToastGbIapPurchaseFlowParams {

    private String productId;
    private String gamebasePayload;
    private String developerPayload;

    private ToastGbIapPurchaseFlowParams() {
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Declared non-null, but build checks nothing, so an unset id reads as null.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getGamebasePayload() {
        return gamebasePayload;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static class Builder {
        private final ToastGbIapPurchaseFlowParams params = new ToastGbIapPurchaseFlowParams();

        @NonNull
        public Builder setProductId(@NonNull String productId) {
            params.productId = productId;
            return this;
        }

        @NonNull
        public Builder setGamebasePayload(@Nullable String gamebasePayload) {
            params.gamebasePayload = gamebasePayload;
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        @NonNull
        public ToastGbIapPurchaseFlowParams build() {
            // The same instance comes back on every call. Setter calls after build change params
            // already handed out.
            return params;
        }
    }
}
