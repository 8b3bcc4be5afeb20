/*
 * Holds one delivered push message and returns it unchanged from getMessage. toString prints only
 * the message's extras and calls getExtras again on every print.
 */
package com.pridalio.android.push.message;

import androidx.annotation.NonNull;

/**
 * A message as the push service delivered it.
 */
public class ToastRemoteMessage {

    private final ToastPushMessage message;

    public ToastRemoteMessage(@NonNull ToastPushMessage message) {
        this.message = message;
    }

    @NonNull
    public ToastPushMessage getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "ToastRemoteMessage{extras=" + message.getExtras() + "}";
    }
}
