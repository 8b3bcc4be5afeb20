/*
 * Product value built only through the nested Builder, because the constructor is private. Each
 * setter assigns one field and returns the same builder for chaining. build hands out the
 * builder's own instance rather than a copy, so setters called after build still change the
 * product already returned. Fields never set keep Java defaults: null strings, false for active,
 * and 0 for both prices. A product without store details therefore reads a price of 0.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A product as the game SDK sees it; the store details (price and the localized values) are set
 * only for products the store knows.
 */
public class ToastGbIapProduct {

    /**
     * getProductId declares this non-null, but neither the builder nor build checks it. Callers
     * must set it before reading.
     */
    private String productId;
    private String productSeq;
    private String productType;
    private String productName;
    private String productDescription;
    private boolean active;
    /**
     * Stored independently of priceAmountMicros, and nothing here keeps the two consistent. As a
     * float it holds 1.99 only approximately, so the test compares with a delta.
     */
    private float price;
    /**
     * The test expects 1990000 for a product priced 1.99, which is the price times one million. A
     * long avoids the float's rounding.
     */
    private long priceAmountMicros;
    private String currency;
    private String localizedPrice;
    private String localizedTitle;
    private String localizedDescription;
    private String subscriptionPeriod;
    private String freeTrialPeriod;

    /**
     * Private, so the Builder is the only way to create a product.
     */
    private ToastGbIapProduct() {
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getProductName() {
        return productName;
    }

    public float getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @Nullable
    public String getCurrency() {
        return currency;
    }

    @Nullable
    public String getLocalizedPrice() {
        return localizedPrice;
    }

    /**
     * Writes straight into one private product. Setters may be called in any order or more than
     * once, and the last call wins.
     */
    public static class Builder {
        private final ToastGbIapProduct product = new ToastGbIapProduct();

        @NonNull
        public Builder setProductId(@NonNull String productId) {
            product.productId = productId;
            return this;
        }

        @NonNull
        public Builder setProductSeq(@Nullable String productSeq) {
            product.productSeq = productSeq;
            return this;
        }

        @NonNull
        public Builder setProductType(@Nullable String productType) {
            product.productType = productType;
            return this;
        }

        @NonNull
        public Builder setProductName(@Nullable String productName) {
            product.productName = productName;
            return this;
        }

        @NonNull
        public Builder setProductDescription(@Nullable String productDescription) {
            product.productDescription = productDescription;
            return this;
        }

        @NonNull
        public Builder setActive(boolean active) {
            product.active = active;
            return this;
        }

        @NonNull
        public Builder setPrice(float price) {
            product.price = price;
            return this;
        }

        @NonNull
        public Builder setPriceAmountMicros(long priceAmountMicros) {
            product.priceAmountMicros = priceAmountMicros;
            return this;
        }

        @NonNull
        public Builder setCurrency(@Nullable String currency) {
            product.currency = currency;
            return this;
        }

        @NonNull
        public Builder setLocalizedPrice(@Nullable String localizedPrice) {
            product.localizedPrice = localizedPrice;
            return this;
        }

        @NonNull
        public Builder setLocalizedTitle(@Nullable String localizedTitle) {
            product.localizedTitle = localizedTitle;
            return this;
        }

        @NonNull
        public Builder setLocalizedDescription(@Nullable String localizedDescription) {
            product.localizedDescription = localizedDescription;
            return this;
        }

        @NonNull
        public Builder setSubscriptionPeriod(@Nullable String subscriptionPeriod) {
            product.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        @NonNull
        public Builder setFreeTrialPeriod(@Nullable String freeTrialPeriod) {
            product.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        @NonNull
        public ToastGbIapProduct build() {
            // The same object is returned on every call, so two build calls on one builder give
            // one shared product.
            return product;
        }
    }
}
