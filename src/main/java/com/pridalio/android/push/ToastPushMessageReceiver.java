/*
 * Turns a push broadcast into a ToastRemoteMessage. onReceive copies every non-null extra into a
 * new string map, wraps it in a ToastPushMessage, and passes the result to the subclass through
 * onMessageReceived. The notification intent hook defaults to the content intent, and a subclass
 * may override it.
 */
package com.pridalio.android.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.message.ToastRemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the push service's broadcast, whose extras are the message data, and hands it to
 * {@link #onMessageReceived} as a {@link ToastRemoteMessage}.
 */
public abstract class ToastPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast gets its own map, so the message's mutable data belongs to this delivery
        // only.
        Map<String, String> data = new HashMap<>();
        // An intent with no extras still delivers a message, with an empty data map.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    // Non-string extras become their toString text, so an Integer 3 becomes "3".
                    // Null values are left out entirely.
                    data.put(key, value.toString());
                }
            }
        }
        // Called on the thread that delivers the broadcast, which for a receiver is normally the
        // main thread.
        onMessageReceived(context, new ToastRemoteMessage(new ToastPushMessage(data)));
    }

    /** Called for each delivered message. */
    public abstract void onMessageReceived(@NonNull Context context, @NonNull ToastRemoteMessage message);

    /**
     * Returns the pending intent a notification for the message opens. This library has no
     * open-tracking service, so it is the given content intent.
     */
    @NonNull
    protected PendingIntent getNotificationServiceIntent(@NonNull Context context,
                                                         @NonNull ToastRemoteMessage message,
                                                         @NonNull PendingIntent contentIntent) {
        return contentIntent;
    }
}
