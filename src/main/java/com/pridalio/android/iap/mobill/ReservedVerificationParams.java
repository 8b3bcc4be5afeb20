/*
 * Builds the body of a reserved verification: the product id, the payment sequence from an earlier
 * reservation, and the store's receipt. Setters write through MobillParams.Builder.put, and build
 * shares the builder's JSON object with the params that MobillClient sends.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

/**
 * What {@link MobillClient#verifyReservedPurchase} sends: the reservation's payment sequence and
 * the store's receipt (purchase data).
 */
public class ReservedVerificationParams extends MobillParams {

    private ReservedVerificationParams(@NonNull Builder builder) {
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
        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            // Sent as given, so an empty sequence, as MobillReservation returns when its answer
            // lacks one, still goes out as an empty string.
            return put("paymentSeq", paymentSequence);
        }

        @NonNull
        public Builder setPurchaseData(@NonNull String purchaseData) {
            return put("purchaseData", purchaseData);
        }

        @NonNull
        public ReservedVerificationParams build() {
            return new ReservedVerificationParams(this);
        }
    }
}
