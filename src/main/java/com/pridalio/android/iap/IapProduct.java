/*
 * Holds one product as the billing server registers it, as an immutable value built through a
 * builder. The fields and setters live in the generic BaseBuilder, so IapProductDetails.Builder
 * can reuse the same setters and still get its own type back from each call. The package-private
 * constructor takes any such builder and copies its six fields, so both product classes fill the
 * shared part in one place.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 결제 서버에 등록된 상품 정보
 */
public class IapProduct {

    @NonNull
    private final String productId;
    @NonNull
    private final String productSequence;
    @NonNull
    private final String productType;
    @Nullable
    private final String productTitle;
    @Nullable
    private final String productDescription;
    private final boolean activated;

    IapProduct(@NonNull BaseBuilder<?> builder) {
        productId = builder.productId;
        productSequence = builder.productSequence;
        productType = builder.productType;
        productTitle = builder.productTitle;
        productDescription = builder.productDescription;
        activated = builder.activated;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductSequence() {
        return productSequence;
    }

    /**
     * @return 상품 유형 (예: "CONSUMABLE")
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getProductTitle() {
        return productTitle;
    }

    @Nullable
    public String getProductDescription() {
        return productDescription;
    }

    /**
     * @return 판매 중인 상품이면 {@code true}
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * The product fields and their setters, shared by {@link Builder} and
     * {@link IapProductDetails.Builder}; each setter returns the concrete builder.
     */
    abstract static class BaseBuilder<B extends BaseBuilder<B>> {
        /**
         * Package-private so the constructor above and the subclass builder's constructor can read
         * and fill them directly.
         */
        String productId;
        String productSequence;
        String productType;
        String productTitle;
        String productDescription;
        boolean activated;

        /**
         * The cast holds as long as every subclass passes itself as B, as Builder does with
         * BaseBuilder<Builder>. This lets calls such as setProductId(...).setActivated(...) chain
         * without losing the concrete type.
         */
        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        @NonNull
        public B setProductId(@NonNull String productId) {
            this.productId = productId;
            return self();
        }

        @NonNull
        public B setProductSequence(@NonNull String productSequence) {
            this.productSequence = productSequence;
            return self();
        }

        @NonNull
        public B setProductType(@NonNull String productType) {
            this.productType = productType;
            return self();
        }

        @NonNull
        public B setProductTitle(@Nullable String productTitle) {
            this.productTitle = productTitle;
            return self();
        }

        @NonNull
        public B setProductDescription(@Nullable String productDescription) {
            this.productDescription = productDescription;
            return self();
        }

        @NonNull
        public B setActivated(boolean activated) {
            this.activated = activated;
            return self();
        }
    }

    /**
     * Builder for {@link IapProduct}.
     */
    public static class Builder extends BaseBuilder<Builder> {
        @NonNull
        public IapProduct build() {
            // Each call makes a new product from the current values, so one builder can be changed
            // and built again.
            return new IapProduct(this);
        }
    }
}
