/*
 * Queues work on the main thread. Because it always posts, the runnable never runs inline, even
 * from the UI thread. Each call creates a new Handler.
 */
package com.pridalio.android.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public final class UiThreadHelper {

    private UiThreadHelper() {
    }

    /**
     * Posts the runnable to the main looper, even when called on the UI thread.
     */
    public static void runOnUiThread(@NonNull final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
