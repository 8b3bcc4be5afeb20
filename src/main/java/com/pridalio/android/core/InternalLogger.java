/*
 * One shared instance turns each entry into the message, a space, and the fields as JSONObject
 * text. It writes that line with android.util.Log.println under the caller's tag. level.priority
 * is used as the Log priority.
 */
package com.pridalio.android.core;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogLevel;

import org.json.JSONObject;

import java.util.Map;

/**
 * Writes the SDK's event entries to the device log: one entry per call, the message followed by
 * its fields as a JSON object. Nothing leaves the device.
 */
public final class InternalLogger {

    private static final InternalLogger INSTANCE = new InternalLogger();

    private InternalLogger() {
    }

    /**
     * @return the logger; every context shares the one device log
     */
    @NonNull
    public static InternalLogger getInstance(@NonNull final Context context) {
        // The context is not used; every caller gets the same instance.
        return INSTANCE;
    }

    public void log(@NonNull final String tag, @NonNull final LogLevel level,
                    @NonNull final String message, @NonNull final Map<String, ?> fields) {
        // One println per call, so an entry and its fields always land as a single log line.
        Log.println(level.priority, tag, message + " " + new JSONObject(fields));
    }
}
