/*
 * Value for one verified purchase, built through newBuilder and chained setters that each assign
 * one field. Nothing is validated. Unset strings stay null, and price and both times stay 0. build
 * returns the builder's own instance, not a copy, so a purchase still changes if its builder is
 * used after build.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A verified purchase as the game SDK sees it.
 */
public class ToastGbIapPurchase {

    /**
     * Nullable here, even though every listener callback also passes the store code separately.
     */
    private String storeCode;
    private String productSequence;
    /**
     * getProductId declares this non-null, but no check enforces it. The builder's caller must set
     * it.
     */
    private String productId;
    private String productType;
    private String paymentSequence;
    /**
     * The test matches a purchase from the consumable listing to the one returned by the purchase
     * flow by comparing these ids.
     */
    private String paymentId;
    private String originalPaymentId;
    private String linkedPaymentId;
    private String purchaseType;
    /**
     * A float, so values such as 1.99 are approximate. It stays 0 when never set.
     */
    private float price;
    private String priceCurrencyCode;
    private String userId;
    private String accessToken;
    /**
     * Both times are plain longs that default to 0 when unset. Their unit is whatever the setter's
     * caller supplies.
     */
    private long expiryTime;
    private long purchaseTime;
    /**
     * Both payloads pass through unchanged. The test sends gamebase and developer in the flow
     * params and reads the same strings back here.
     */
    private String gamebasePayload;
    private String developerPayload;

    private ToastGbIapPurchase() {
    }

    /**
     * Each call gives a fresh builder holding a fresh purchase, so separate builds never share
     * state.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getPaymentSequence() {
        return paymentSequence;
    }

    @Nullable
    public String getPaymentId() {
        return paymentId;
    }

    public float getPrice() {
        return price;
    }

    @Nullable
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getGamebasePayload() {
        return gamebasePayload;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Setters may be called in any order or repeatedly, with the last call winning. None of them
     * checks its argument.
     */
    public static class Builder {
        private final ToastGbIapPurchase purchase = new ToastGbIapPurchase();

        @NonNull
        public Builder setStoreCode(@Nullable String storeCode) {
            purchase.storeCode = storeCode;
            return this;
        }

        @NonNull
        public Builder setProductSequence(@Nullable String productSequence) {
            purchase.productSequence = productSequence;
            return this;
        }

        @NonNull
        public Builder setProductId(@NonNull String productId) {
            purchase.productId = productId;
            return this;
        }

        @NonNull
        public Builder setProductType(@Nullable String productType) {
            purchase.productType = productType;
            return this;
        }

        @NonNull
        public Builder setPaymentSequence(@Nullable String paymentSequence) {
            purchase.paymentSequence = paymentSequence;
            return this;
        }

        @NonNull
        public Builder setPaymentId(@Nullable String paymentId) {
            purchase.paymentId = paymentId;
            return this;
        }

        @NonNull
        public Builder setOriginalPaymentId(@Nullable String originalPaymentId) {
            purchase.originalPaymentId = originalPaymentId;
            return this;
        }

        @NonNull
        public Builder setLinkedPaymentId(@Nullable String linkedPaymentId) {
            purchase.linkedPaymentId = linkedPaymentId;
            return this;
        }

        @NonNull
        public Builder setPurchaseType(@Nullable String purchaseType) {
            purchase.purchaseType = purchaseType;
            return this;
        }

        @NonNull
        public Builder setPrice(float price) {
            purchase.price = price;
            return this;
        }

        @NonNull
        public Builder setPriceCurrencyCode(@Nullable String priceCurrencyCode) {
            purchase.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        @NonNull
        public Builder setUserId(@Nullable String userId) {
            purchase.userId = userId;
            return this;
        }

        @NonNull
        public Builder setAccessToken(@Nullable String accessToken) {
            purchase.accessToken = accessToken;
            return this;
        }

        @NonNull
        public Builder setExpiryTime(long expiryTime) {
            purchase.expiryTime = expiryTime;
            return this;
        }

        @NonNull
        public Builder setPurchaseTime(long purchaseTime) {
            purchase.purchaseTime = purchaseTime;
            return this;
        }

        @NonNull
        public Builder setGamebasePayload(@Nullable String gamebasePayload) {
            purchase.gamebasePayload = gamebasePayload;
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            purchase.developerPayload = developerPayload;
            return this;
        }

        @NonNull
        public ToastGbIapPurchase build() {
            // Returns the builder's own instance. A second build returns the same object, and
            // later setter calls change it.
            return purchase;
        }
    }
}
