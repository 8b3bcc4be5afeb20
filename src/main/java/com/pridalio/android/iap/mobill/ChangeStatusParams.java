/*
 * Builds the JSON body of a status change call. Each setter writes one field through
 * MobillParams.Builder.put. build hands the builder's own JSON object to the new params, and
 * MobillClient then sends that object after adding its identity fields.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

/**
 * What {@link MobillClient#changePurchaseStatus} sends: the purchase's access token and its new
 * status (e.g. "VERIFY_COMPLETED").
 */
public class ChangeStatusParams extends MobillParams {

    private ChangeStatusParams(@NonNull Builder builder) {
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
        public Builder setAccessToken(@NonNull String accessToken) {
            return put("accessToken", accessToken);
        }

        @NonNull
        public Builder setPurchaseStatus(@NonNull String purchaseStatus) {
            return put("purchaseStatus", purchaseStatus);
        }

        @NonNull
        public ChangeStatusParams build() {
            // A setter called after build still changes the built params, because both hold the
            // same JSON object.
            return new ChangeStatusParams(this);
        }
    }
}
