/*
 * Three static pass-throughs to android.util.Log at debug, info and warning level, with tag and
 * message unchanged.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * Writes to the device log.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
