/*
 * A checked exception, so callers must catch or declare it. Its message is the result's toString,
 * and the result itself stays available through getResult.
 */
package com.pridalio.android.iap.galaxy.client;

import androidx.annotation.NonNull;

/**
 * A failed Galaxy Store request, carrying its {@link GalaxyStoreResult}.
 */
public class GalaxyStoreException extends Exception {

    @NonNull
    private final GalaxyStoreResult result;

    public GalaxyStoreException(@NonNull GalaxyStoreResult result) {
        super(result.toString());
        this.result = result;
    }

    @NonNull
    public GalaxyStoreResult getResult() {
        return result;
    }
}
