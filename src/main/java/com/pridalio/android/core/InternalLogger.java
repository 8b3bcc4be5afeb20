package com.pridalio.android.core;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogLevel;

import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Writes the SDK's event entries to the device log: one entry per call, the message followed by
 * its fields as a JSON object. Nothing leaves the device.
 */
public final class InternalLogger {

    private static final Map<Context, InternalLogger> INSTANCES = new WeakHashMap<>();

    private InternalLogger() {
    }

    /**
     * @return the application's logger (one per application context)
     */
    @NonNull
    public static synchronized InternalLogger getInstance(@NonNull final Context context) {
        final Context appContext = context.getApplicationContext();
        InternalLogger logger = INSTANCES.get(appContext);
        if (logger == null) {
            logger = new InternalLogger();
            INSTANCES.put(appContext, logger);
        }
        return logger;
    }

    public void log(@NonNull final String tag, @NonNull final LogLevel level,
                    @NonNull final String message, @NonNull final Map<String, ?> fields) {
        Log.println(level.priority, tag, message + " " + new JSONObject(fields));
    }
}
