/*
 * Logs one informational line per module name for the life of the process. A static set remembers
 * the names already reported, so repeat calls for the same module return without logging.
 */
package com.pridalio.android.internal;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

/**
 * Notes, once per module and process, that an application uses a module. The note goes to the
 * device log only.
 */
public final class ModuleUsageReporter {

    private static final String TAG = "ModuleUsage";
    private static final Set<String> REPORTED = new HashSet<>();

    private ModuleUsageReporter() {
    }

    public static void report(@NonNull final Context context, @NonNull final String module) {
        // Only the check-and-add runs under the lock. Set.add returns false for a name already
        // present, so two threads reporting the same module log it once.
        synchronized (REPORTED) {
            if (!REPORTED.add(module)) {
                return;
            }
        }
        Log.i(TAG, context.getPackageName() + " uses " + module);
    }
}
