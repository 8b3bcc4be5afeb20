/*
 * Carries only a human-readable text about the install attempt. It has no code or success flag, so
 * callers can show the text but not branch on it.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;

/**
 * The outcome of {@link ToastGbAppInstaller#updateOrInstall}.
 */
public class ToastGbAppInstallResult {

    @NonNull
    private final String message;

    public ToastGbAppInstallResult(@NonNull String message) {
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
