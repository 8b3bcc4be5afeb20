/*
 * Reads the country of the default locale at call time, so a locale change shows up on the next
 * call.
 */
package com.pridalio.android.util;

import androidx.annotation.NonNull;

import java.util.Locale;

public final class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * @return the default locale's country code, empty when it has none
     */
    @NonNull
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
