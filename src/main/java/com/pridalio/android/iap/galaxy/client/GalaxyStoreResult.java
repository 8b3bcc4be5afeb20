/*
 * Holds one Galaxy Store outcome as a fixed code and message pair, which ResultMapper switches on
 * to choose an IapResult code.
 */
package com.pridalio.android.iap.galaxy.client;

import androidx.annotation.NonNull;

/**
 * Outcome of a Galaxy Store request: the library's error code and text, or one of the client's own
 * codes (-9999 no result or request refused, -1011 timed out, -1009 interrupted). Code 0 is success.
 */
public class GalaxyStoreResult {

    private final int code;

    @NonNull
    private final String message;

    public GalaxyStoreResult(int code, @NonNull String message) {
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

    /**
     * Any code other than 0 counts as a failure, whether it is one of the client's negative codes
     * or a code from the library.
     */
    public boolean isFailure() {
        return code != 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "GalaxyStoreResult(" + code + ", " + message + ")";
    }
}
