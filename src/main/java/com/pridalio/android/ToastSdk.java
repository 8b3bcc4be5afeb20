/*
 * The user id lives in one static volatile field that any thread may read. setUserId writes it
 * first and broadcasts afterwards, so a receiver calling getUserId sees the new value. The
 * broadcast goes out on every call, even when the id is unchanged or null.
 */
package com.pridalio.android;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the SDK's current user id and tells the modules when it changes.
 */
public final class ToastSdk {

    /**
     * Action of the in-process broadcast sent after every {@link #setUserId(Context, String)}.
     */
    public static final String USER_ID_CHANGED_ACTION = "com.pridalio.core.USER_ID_CHANGED";

    /**
     * Null until the first setUserId. volatile makes a write on one thread visible to getUserId on
     * others.
     */
    @Nullable
    private static volatile String userId;

    private ToastSdk() {
    }

    @Nullable
    public static String getUserId() {
        return userId;
    }

    /**
     * Stores the user id, then broadcasts {@link #USER_ID_CHANGED_ACTION} through
     * {@link LocalBroadcastManager}; receivers get it on the main thread.
     */
    public static void setUserId(@NonNull final Context context, @Nullable final String userId) {
        ToastSdk.userId = userId;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(USER_ID_CHANGED_ACTION));
    }
}
