/*
 * Holds a reservation's product id and type, payment sequence, access token and user id. They are
 * set once through a private builder reached by newBuilder. The builder's paymentSequence becomes
 * the field paymentSeq, the only value exposed by a getter.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;

/**
 * A payment reserved on the billing server before the store payment starts. Its payment sequence
 * ties the store purchase to the reservation.
 */
public class IapReservation {

    @NonNull
    private final String productId;
    @NonNull
    private final String productType;
    @NonNull
    private final String paymentSeq;
    @NonNull
    private final String accessToken;
    @NonNull
    private final String userId;

    private IapReservation(@NonNull Builder builder) {
        productId = builder.productId;
        productType = builder.productType;
        paymentSeq = builder.paymentSequence;
        accessToken = builder.accessToken;
        userId = builder.userId;
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder for {@link IapReservation}.
     */
    public static class Builder {
        /**
         * All of these are null until their setters run.
         */
        private String productId;
        private String productType;
        private String paymentSequence;
        private String accessToken;
        private String userId;

        /**
         * Private so a reservation can only start from newBuilder.
         */
        private Builder() {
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
            // Any string is accepted, and nothing here checks it against the billing server.
            this.paymentSequence = paymentSequence;
            return this;
        }

        @NonNull
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public IapReservation build() {
            // Makes a new reservation on each call from the values set so far, and the builder
            // stays usable.
            return new IapReservation(this);
        }
    }
}
