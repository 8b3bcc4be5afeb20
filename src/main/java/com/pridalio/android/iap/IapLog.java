/*
 * Forwards the in-app purchase modules' log lines unchanged to Android's Log at debug, info or
 * error level. The private constructor keeps the class from being instantiated.
 */
package com.pridalio.android.iap;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * The in-app purchase modules' lines in the device log.
 */
public final class IapLog {

    private IapLog() {
    }

    public static void d(@NonNull String tag, @NonNull String message) {
        Log.d(tag, message);
    }

    public static void i(@NonNull String tag, @NonNull String message) {
        Log.i(tag, message);
    }

    public static void e(@NonNull String tag, @NonNull String message) {
        Log.e(tag, message);
    }
}
