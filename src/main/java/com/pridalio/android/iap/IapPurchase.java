/*
 * Holds one purchase verified by the billing server as an immutable value: its store and product,
 * payment identifiers, price, user, access token, times, extras and developer payload. The builder
 * can only be obtained from newBuilder. Its setters record values, and build copies them into a
 * new IapPurchase. IapPurchaseFactory fills every field from the billing server's purchase.
 * Callers read plain values through getters and look up extras by key through getExtra, never
 * seeing the map itself.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * 결제 서버에서 검증된 구매 정보
 */
public class IapPurchase {

    @NonNull
    private final String storeCode;
    @NonNull
    private final String productSeq;
    @NonNull
    private final String productId;
    @NonNull
    private final String productType;
    @NonNull
    private final String paymentSequence;
    @NonNull
    private final String paymentId;
    @Nullable
    private final String originalPaymentId;
    @Nullable
    private final String linkedPaymentId;
    @Nullable
    private final String purchaseType;
    /**
     * A float price, with priceCurrencyCode naming its currency. Unlike IapProductDetails, there
     * is no micros value here.
     */
    private final float price;
    @NonNull
    private final String priceCurrencyCode;
    @NonNull
    private final String userId;
    @NonNull
    private final String accessToken;
    /**
     * Zero is the builder's default, so a purchase built without setExpiryTime reads as having
     * none.
     */
    private final long expiryTime;
    private final long purchaseTime;
    /**
     * Null means no extras were set, and getExtra covers that case for callers.
     */
    @Nullable
    private final Map<String, String> extras;
    @Nullable
    private final String developerPayload;

    private IapPurchase(@NonNull Builder builder) {
        storeCode = builder.storeCode;
        productSeq = builder.productSeq;
        productId = builder.productId;
        productType = builder.productType;
        paymentSequence = builder.paymentSequence;
        paymentId = builder.paymentId;
        originalPaymentId = builder.originalPaymentId;
        linkedPaymentId = builder.linkedPaymentId;
        purchaseType = builder.purchaseType;
        price = builder.price;
        priceCurrencyCode = builder.priceCurrencyCode;
        userId = builder.userId;
        accessToken = builder.accessToken;
        expiryTime = builder.expiryTime;
        purchaseTime = builder.purchaseTime;
        extras = builder.extras;
        developerPayload = builder.developerPayload;
    }

    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    public String getProductSeq() {
        return productSeq;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    @NonNull
    public String getPaymentId() {
        return paymentId;
    }

    @Nullable
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    @Nullable
    public String getLinkedPaymentId() {
        return linkedPaymentId;
    }

    @Nullable
    public String getPurchaseType() {
        return purchaseType;
    }

    public float getPrice() {
        return price;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * @return 구매 상태 변경에 쓰이는 결제 서버의 토큰
     */
    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @return 만료 시각 (epoch milliseconds), 없으면 0
     */
    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * @return 구매 시각 (epoch milliseconds)
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * 구매 예약 시 함께 전달된 부가 정보 중 하나를 얻음 (예: "gamebasePayload")
     *
     * @param key 부가 정보의 키
     * @return 부가 정보 값, 없으면 null
     */
    @Nullable
    public String getExtra(@NonNull String key) {
        // Returns null in three cases that look alike to the caller: no map, no such key, or a key
        // mapped to null. For example, with extras {"gamebasePayload" -> "abc"},
        // getExtra("gamebasePayload") gives "abc" and getExtra("x") gives null.
        return extras == null ? null : extras.get(key);
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder for {@link IapPurchase}.
     */
    public static class Builder {
        /**
         * These start at null, 0 and 0f, which is what an unset field holds after build.
         */
        private String storeCode;
        private String productSeq;
        private String productId;
        private String productType;
        private String paymentSequence;
        private String paymentId;
        private String originalPaymentId;
        private String linkedPaymentId;
        private String purchaseType;
        private float price;
        private String priceCurrencyCode;
        private String userId;
        private String accessToken;
        private long expiryTime;
        private long purchaseTime;
        private Map<String, String> extras;
        private String developerPayload;

        /**
         * Private so that newBuilder is the only way to get a builder.
         */
        private Builder() {
        }

        @NonNull
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        @NonNull
        public Builder setProductSeq(@NonNull String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        @NonNull
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        @NonNull
        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        @NonNull
        public Builder setPaymentId(@NonNull String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        @NonNull
        public Builder setOriginalPaymentId(@Nullable String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        @NonNull
        public Builder setLinkedPaymentId(@Nullable String linkedPaymentId) {
            this.linkedPaymentId = linkedPaymentId;
            return this;
        }

        @NonNull
        public Builder setPurchaseType(@Nullable String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        @NonNull
        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        @NonNull
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        @NonNull
        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        @NonNull
        public Builder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        @NonNull
        public Builder setExtras(@Nullable Map<String, String> extras) {
            // Stores the caller's map reference, not a copy, so the built purchase sees any later
            // change made to that map.
            this.extras = extras;
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        @NonNull
        public IapPurchase build() {
            // Each call makes a new IapPurchase from the current values. The builder can be
            // changed and built again without affecting earlier results.
            return new IapPurchase(this);
        }
    }
}
