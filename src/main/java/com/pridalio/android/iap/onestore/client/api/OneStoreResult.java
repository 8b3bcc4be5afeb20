/*
 * Holds one immutable code and message pair that OneStoreException carries and exposes.
 */
package com.pridalio.android.iap.onestore.client.api;

import androidx.annotation.NonNull;

/**
 * A result code and message reported by the OneStore service.
 */
public class OneStoreResult {

    private final int code;
    private final String message;

    public OneStoreResult(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
