/*
 * Reads the SIM country code from the platform TelephonyManager through static access only; the
 * class cannot be instantiated.
 */
package com.pridalio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TelephonyInfo {

    private TelephonyInfo() {
    }

    /**
     * @return the SIM's country code, or null when the device has no telephony service
     */
    @Nullable
    public static String getSimCountryIso(@NonNull final Context context) {
        // A null from getSystemService passes through the cast unchanged and is caught on the next
        // line, so the method returns null instead of throwing.
        final TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getSimCountryIso();
    }
}
