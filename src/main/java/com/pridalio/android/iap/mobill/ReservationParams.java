/*
 * Builds the body of a reserve call from product, price, currency, user, country and optional
 * payload and extras. Every setter writes through MobillParams.Builder.put, so nothing is required
 * and a field never set is simply absent from the body. The server hands the payload and extras
 * back on the purchase it later verifies.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;

/**
 * What {@link MobillClient#reservePurchase} sends; the developer payload and extras come back on
 * the verified purchase.
 */
public class ReservationParams extends MobillParams {

    private ReservationParams(@NonNull Builder builder) {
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
        public Builder setPrice(float price) {
            // The float is stored as a JSON number. A NaN or infinite price makes put throw
            // IllegalArgumentException at this call.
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
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            // Passing null after an earlier value removes that value, because put with null drops
            // the name.
            return put("developerPayload", developerPayload);
        }

        @NonNull
        public Builder setExtras(@Nullable Map<String, String> extras) {
            // The map is copied into a new JSONObject, so later changes to the caller's map are
            // not sent. Null removes any extras set before.
            return put("extras", extras == null ? null : new JSONObject(extras));
        }

        @NonNull
        public ReservationParams build() {
            return new ReservationParams(this);
        }
    }
}
