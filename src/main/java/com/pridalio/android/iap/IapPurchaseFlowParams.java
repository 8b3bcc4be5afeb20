/*
 * Carries what one purchase flow needs: a product id, an optional developer payload and extras,
 * built through a builder. The builder creates its HashMap up front, so the extras are never null.
 * build hands that same map to the params.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * What a purchase flow buys: the product id, the developer payload and the extras that the billing
 * server keeps with the reservation and returns with the purchase.
 */
public class IapPurchaseFlowParams {

    @NonNull
    private final String productId;
    @Nullable
    private final String developerPayload;
    @NonNull
    private final Map<String, String> extras;

    private IapPurchaseFlowParams(@NonNull Builder builder) {
        productId = builder.productId;
        developerPayload = builder.developerPayload;
        // The params keep the builder's own map, not a copy. A putExtra on the same builder after
        // build therefore also changes the extras of params already built.
        extras = builder.extras;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * @return the extras put on the builder, empty when none were
     */
    @NonNull
    public Map<String, String> getExtras() {
        return extras;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder for {@link IapPurchaseFlowParams}.
     */
    public static class Builder {
        private String productId;
        private String developerPayload;
        /**
         * Created here rather than in build, so putExtra can be called any number of times before
         * build. Being a HashMap, it does not keep insertion order.
         */
        private final Map<String, String> extras = new HashMap<>();

        private Builder() {
        }

        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * A null value is kept as is; a key put again replaces its earlier value.
         */
        @NonNull
        public Builder putExtra(@NonNull String key, @Nullable String value) {
            extras.put(key, value);
            return this;
        }

        @NonNull
        public IapPurchaseFlowParams build() {
            // productId is not checked, so a builder without setProductId yields null in a
            // @NonNull field.
            return new IapPurchaseFlowParams(this);
        }
    }
}
