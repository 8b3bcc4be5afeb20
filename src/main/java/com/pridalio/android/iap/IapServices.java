/*
 * Checks the configuration's store code and hands creation of the service to GalaxyIapService.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.galaxy.GalaxyIapService;

/**
 * Creates the {@link IapService} for a configuration's store code. Only the Galaxy store
 * ("GALAXY") has a service in this library; any other store code is refused.
 */
public final class IapServices {

    private IapServices() {
    }

    @NonNull
    public static IapService newService(@NonNull IapConfiguration configuration) {
        String storeCode = configuration.getStoreCode();
        // Calling equals on the literal means a null store code is refused too, giving "Store code
        // not supported: null".
        if (!"GALAXY".equals(storeCode)) {
            throw new IllegalArgumentException("Store code not supported: " + storeCode);
        }

        return GalaxyIapService.newService(configuration);
    }
}
