/*
 * Extends a billing-server product with price data. The builder starts from an existing
 * IapProduct, copying its six fields through the getters, then takes the price fields through its
 * own setters. The constructor first passes the builder to super, which fills the shared product
 * fields, and then copies the price fields. The result is immutable and can stand wherever an
 * IapProduct is expected.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 결제 서버의 상품 정보에 스토어의 가격 정보를 더한 상품 상세 정보
 */
public class IapProductDetails extends IapProduct {

    /**
     * Set independently of priceAmountMicros, because the builder derives neither from the other.
     * The caller must keep the two consistent.
     */
    private final float price;
    private final long priceAmountMicros;
    @NonNull
    private final String priceCurrencyCode;
    @NonNull
    private final String localizedPrice;
    @Nullable
    private final String subscriptionPeriod;
    @Nullable
    private final String freeTrialPeriod;

    private IapProductDetails(@NonNull Builder builder) {
        super(builder);
        price = builder.price;
        priceAmountMicros = builder.priceAmountMicros;
        priceCurrencyCode = builder.priceCurrencyCode;
        localizedPrice = builder.localizedPrice;
        subscriptionPeriod = builder.subscriptionPeriod;
        freeTrialPeriod = builder.freeTrialPeriod;
    }

    public float getPrice() {
        return price;
    }

    /**
     * @return 가격의 백만 배 (예: 1.5 는 1500000)
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * @return 통화 기호가 붙은 표시용 가격
     */
    @NonNull
    public String getLocalizedPrice() {
        return localizedPrice;
    }

    /**
     * @return 구독 주기, 구독 상품이 아니면 null
     */
    @Nullable
    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    /**
     * @return 무료 체험 기간, 없으면 null
     */
    @Nullable
    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    /**
     * Builder for {@link IapProductDetails}. It starts from a copy of the given product's fields,
     * which its setters may then replace.
     */
    public static class Builder extends BaseBuilder<Builder> {
        /**
         * These hold Java defaults, 0 and null, until their setters run. The product copied in by
         * the constructor below brings none of them.
         */
        private float price;
        private long priceAmountMicros;
        private String priceCurrencyCode;
        private String localizedPrice;
        private String subscriptionPeriod;
        private String freeTrialPeriod;

        /**
         * Copies the values, not the product itself, so later setProductTitle or similar calls
         * change only the details being built. Chaining keeps the subclass type through
         * BaseBuilder's self type, so new Builder(product).setProductTitle(t).setPrice(1.5f)
         * compiles.
         */
        public Builder(@NonNull IapProduct product) {
            productId = product.getProductId();
            productSequence = product.getProductSequence();
            productType = product.getProductType();
            productTitle = product.getProductTitle();
            productDescription = product.getProductDescription();
            activated = product.isActivated();
        }

        @NonNull
        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        @NonNull
        public Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        @NonNull
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        @NonNull
        public Builder setLocalizedPrice(@NonNull String localizedPrice) {
            this.localizedPrice = localizedPrice;
            return this;
        }

        @NonNull
        public Builder setSubscriptionPeriod(@Nullable String subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        @NonNull
        public Builder setFreeTrialPeriod(@Nullable String freeTrialPeriod) {
            this.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        @NonNull
        public IapProductDetails build() {
            return new IapProductDetails(this);
        }
    }
}
