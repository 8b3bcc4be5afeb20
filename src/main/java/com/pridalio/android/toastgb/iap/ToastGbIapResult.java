/*
 * Carries a numeric code, a message and an optional cause. isSuccess is true only for code 0, so
 * every other code, positive or negative, counts as failure. The two factories build fixed-code
 * results that a module produces on its own, each with a null cause.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A module's result as the game SDK sees it. Modules copy their store service's codes as-is.
 */
public class ToastGbIapResult {

    public static final int OK = 0;

    /**
     * A caller passed a value the module cannot use (the service's DEVELOPER_ERROR code).
     */
    public static final int INVALID_PARAMETER = 5;

    /**
     * The module does not support the request (the service's FEATURE_NOT_SUPPORTED code).
     */
    public static final int NOT_SUPPORTED_MODULE = -2;

    private final int code;
    @NonNull
    private final String message;
    @Nullable
    private final Throwable cause;

    /**
     * Any int is accepted, so store codes outside the three constants pass through unchanged, such
     * as the 1 and 9 the test expects.
     */
    public ToastGbIapResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    @NonNull
    public static ToastGbIapResult newInvalidParameter(@NonNull String message) {
        return new ToastGbIapResult(INVALID_PARAMETER, message, null);
    }

    @NonNull
    public static ToastGbIapResult newNotSupportedModuleError() {
        return new ToastGbIapResult(NOT_SUPPORTED_MODULE, "This module does not support the request.",
                null);
    }

    public boolean isSuccess() {
        // The single success test. Callers should use it rather than comparing codes themselves.
        return code == OK;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }
}
