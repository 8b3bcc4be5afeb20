/*
 * Carries a OneStoreResult as a checked exception whose message is the result's message.
 */
package com.pridalio.android.iap.onestore.client.api;

import androidx.annotation.NonNull;

/**
 * A failure reported by the OneStore service, carrying its {@link OneStoreResult}.
 */
public class OneStoreException extends Exception {

    private final OneStoreResult result;

    public OneStoreException(@NonNull OneStoreResult result) {
        super(result.getMessage());
        this.result = result;
    }

    @NonNull
    public OneStoreResult getResult() {
        return result;
    }
}
