/*
 * Holds one process-wide volatile flag, false until set, readable and writable from any thread.
 * Nothing here checks the app's state.
 */
package com.pridalio.android.gamebase.base;

/**
 * Whether push notifications are shown while the app is in the foreground.
 */
public final class NotificationPolicy {

    private static volatile boolean foregroundNotificationDisabled;

    private NotificationPolicy() {
    }

    public static boolean isForegroundNotificationDisabled() {
        return foregroundNotificationDisabled;
    }

    public static void setForegroundNotificationDisabled(boolean disabled) {
        foregroundNotificationDisabled = disabled;
    }
}
