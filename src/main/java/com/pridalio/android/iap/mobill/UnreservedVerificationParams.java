/*
 * Builds the body of a verification for a store purchase with no reservation. It carries no
 * payment sequence; instead it sends the receipt together with the price, currency, user and
 * country that a reservation would otherwise have supplied. Each setter writes one field through
 * MobillParams.Builder.put, and a field never set is left out of the body.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

/**
 * What {@link MobillClient#verifyUnreservedPurchase} sends for a store purchase that has no
 * reservation.
 */
public class UnreservedVerificationParams extends MobillParams {

    private UnreservedVerificationParams(@NonNull Builder builder) {
        super(builder);
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends MobillParams.Builder<Builder> {

        private Builder() {
        }

        @NonNull
        public Builder setProductId(@NonNull String productId) {
            return put("productId", productId);
        }

        @NonNull
        public Builder setPurchaseData(@NonNull String purchaseData) {
            return put("purchaseData", purchaseData);
        }

        @NonNull
        public Builder setPrice(float price) {
            // The float becomes a JSON number, and a NaN or infinite price makes put throw
            // IllegalArgumentException here.
            return put("price", price);
        }

        @NonNull
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            return put("currency", priceCurrencyCode);
        }

        @NonNull
        public Builder setUserId(@NonNull String userId) {
            return put("userId", userId);
        }

        @NonNull
        public Builder setCountryCode(@NonNull String countryCode) {
            return put("countryCode", countryCode);
        }

        @NonNull
        public UnreservedVerificationParams build() {
            return new UnreservedVerificationParams(this);
        }
    }
}
