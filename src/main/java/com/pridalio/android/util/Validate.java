/*
 * Guard helpers that throw at the first failed check and otherwise return nothing. The UI-thread
 * checks compare the calling thread's looper with the main looper.
 */
package com.pridalio.android.util;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Argument and thread checks: a failed argument check throws IllegalArgumentException, a failed
 * thread check IllegalStateException.
 */
public final class Validate {

    private Validate() {
    }

    public static void notNull(@Nullable final Object value, @NonNull final String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNullOrEmpty(@Nullable final String value, @NonNull final String message) {
        // Delegates to TextUtil, so null and "" both fail while " " passes.
        if (TextUtil.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void runningOnUiThread() {
        // Shares one check with the overload below and only supplies a default message.
        runningOnUiThread("This method must be called from the UI thread.");
    }

    public static void runningOnUiThread(@NonNull final String message) {
        if (!isUiThread()) {
            throw new IllegalStateException(message);
        }
    }

    public static void runningNotOnUiThread() {
        if (isUiThread()) {
            throw new IllegalStateException("This method must not be called from the UI thread.");
        }
    }

    private static boolean isUiThread() {
        // myLooper is null on a thread without a looper. Null never equals the main looper, so
        // such threads count as not being the UI thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
