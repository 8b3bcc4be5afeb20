/*
 * Holds the fixed settings a OneStore service is built with: the Android context, app key, store
 * code and service zone. Its fields are set once in the constructor and only read afterwards.
 */
package com.pridalio.android.iap.onestore;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;

/**
 * What a OneStore service is set up with; {@link OneStoreLogger} reads it for every entry.
 */
public class OneStoreConfig {

    /**
     * Kept exactly as given; it is not switched to the application context.
     */
    private final Context context;
    private final String appKey;
    private final String storeCode;
    private final ServiceZone serviceZone;

    public OneStoreConfig(@NonNull Context context, @NonNull String appKey,
                          @NonNull String storeCode, @NonNull ServiceZone serviceZone) {
        this.context = context;
        this.appKey = appKey;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }
}
