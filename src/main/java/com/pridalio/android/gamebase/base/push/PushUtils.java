/*
 * Two stateless helpers. One reads the app's label through the package manager. The other scans
 * running processes for one named exactly like the package with foreground importance.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

public final class PushUtils {

    private PushUtils() {
    }

    /** Returns the app's label, the title of a message that has none. */
    @NonNull
    public static String getDefaultTitle(@NonNull Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Returns whether the app's process runs with foreground importance. */
    public static boolean isAppInForeground(@NonNull Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The platform may return null here; a null list is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matching is by process name, so a component running in a process whose name
                // differs from the package name is not counted.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
