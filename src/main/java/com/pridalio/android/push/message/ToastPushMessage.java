/*
 * Keeps the given map itself, not a copy, so anything added through getExtras is seen by every
 * holder of the message. getBody reads the "body" key from that same map.
 */
package com.pridalio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * The content of a push message: its data fields as a mutable map and the body among them.
 */
public class ToastPushMessage {

    private final Map<String, String> extras;

    public ToastPushMessage(@NonNull Map<String, String> extras) {
        this.extras = extras;
    }

    /** Returns the message data; callers may add to it. */
    @NonNull
    public Map<String, String> getExtras() {
        return extras;
    }

    /** Returns the "body" field of the message data, or null if it has none. */
    @Nullable
    public String getBody() {
        // Reflects the map at the time of the call, so a body added or replaced through getExtras
        // shows up here.
        return extras.get("body");
    }
}
