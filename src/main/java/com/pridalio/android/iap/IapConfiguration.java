/*
 * An immutable set of values, made only through newBuilder(context).build(). The constructor
 * copies the builder's fields at build time, so later setter calls do not change an existing
 * configuration, and one builder can build several configurations. Any value never set stays null.
 */
package com.pridalio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;

/**
 * What an {@link IapService} is built from: the app key and store code on the billing server, its
 * service zone, and the listener that receives purchase results.
 */
public class IapConfiguration {

    /**
     * The only field that is always set, since newBuilder requires it.
     */
    @NonNull
    private final Context context;
    private final String appKey;
    private final String storeCode;
    private final ServiceZone serviceZone;
    /**
     * Null when the builder's listener setter was never called.
     */
    private final IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    private IapConfiguration(@NonNull Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        storeCode = builder.storeCode;
        serviceZone = builder.serviceZone;
        purchasesUpdatedListener = builder.purchasesUpdatedListener;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * @return 스토어 코드 (예: "GALAXY")
     */
    public String getStoreCode() {
        return storeCode;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public IapService.PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    /**
     * Builder for {@link IapConfiguration}. Nothing is checked here: the service built from the
     * configuration checks the values it needs.
     */
    public static class Builder {
        /**
         * Fixed by newBuilder; the setters cover every other field.
         */
        private final Context context;
        private String appKey;
        private String storeCode;
        private ServiceZone serviceZone;
        private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

        private Builder(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        @NonNull
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        @NonNull
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        @NonNull
        public Builder setPurchasesUpdatedListener(@NonNull IapService.PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        @NonNull
        public IapConfiguration build() {
            // Takes a snapshot of the builder's current values.
            return new IapConfiguration(this);
        }
    }
}
