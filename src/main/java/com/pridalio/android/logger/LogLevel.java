/*
 * Two levels, each holding the android.util.Log priority constant for that level.
 */
package com.pridalio.android.logger;

import android.util.Log;

/**
 * Level of an internal log entry, with its device-log priority.
 */
public enum LogLevel {
    DEBUG(Log.DEBUG),
    ERROR(Log.ERROR);

    public final int priority;

    LogLevel(final int priority) {
        this.priority = priority;
    }
}
