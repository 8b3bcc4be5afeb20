/*
 * Wraps a Galaxy Store exception in an IapException so callers can throw it through the general
 * billing API, while the choice of code stays in ResultMapper.
 */
package com.pridalio.android.iap.galaxy.util;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.galaxy.client.GalaxyStoreException;
import com.pridalio.android.iap.galaxy.result.ResultMapper;

public final class GalaxyExceptions {

    private GalaxyExceptions() {
    }

    /**
     * The {@link IapException} of {@link ResultMapper}'s result, with the Galaxy failure as cause.
     */
    @NonNull
    public static IapException toIapException(@NonNull GalaxyStoreException exception) {
        return new IapException(ResultMapper.toIapResult(exception));
    }
}
