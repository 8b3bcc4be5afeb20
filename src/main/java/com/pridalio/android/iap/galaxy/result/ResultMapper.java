/*
 * Turns a Galaxy Store failure into an IapResult by switching on the failure's code, and keeps the
 * exception as the result's cause so the raw Galaxy code and text stay reachable. The
 * GalaxyStoreResult overload first wraps the result in a GalaxyStoreException, so both entry
 * points reach the same switch and produce the same mapping.
 */
package com.pridalio.android.iap.galaxy.result;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.galaxy.client.GalaxyStoreException;
import com.pridalio.android.iap.galaxy.client.GalaxyStoreResult;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;

/**
 * Maps Galaxy Store failures onto {@link IapResult} codes; the Galaxy failure becomes the cause.
 */
public final class ResultMapper {

    /**
     * The code PurchaseClientHelper reports when the library's listener did not answer in time.
     */
    private static final int TIMED_OUT = -1011;

    /**
     * Only static methods are used; no instance is ever made.
     */
    private ResultMapper() {
    }

    @NonNull
    public static IapResult toIapResult(@NonNull GalaxyStoreResult result) {
        return toIapResult(new GalaxyStoreException(result));
    }

    /**
     * A cancelled payment is USER_CANCELED, a time-out SERVICE_TIMEOUT, a store app that needs an
     * update GALAXY_NOT_UPDATED, any other failure GALAXY_PURCHASE_FAILED.
     */
    @NonNull
    public static IapResult toIapResult(@NonNull GalaxyStoreException exception) {
        int code;
        switch (exception.getResult().getCode()) {
            case HelperDefine.IAP_PAYMENT_IS_CANCELED:
                code = IapResult.USER_CANCELED;
                break;
            case TIMED_OUT:
                code = IapResult.SERVICE_TIMEOUT;
                break;
            case HelperDefine.IAP_ERROR_NEED_APP_UPGRADE:
                code = IapResult.GALAXY_NOT_UPDATED;
                break;
            // Every code not named above lands here, including the client's own -9999 and -1009.
            default:
                code = IapResult.GALAXY_PURCHASE_FAILED;
                break;
        }
        // The message comes from IapResult's table for the chosen code, not from the Galaxy text.
        // For example, code -1011 picks SERVICE_TIMEOUT and that code's stock message, while the
        // Galaxy text survives only in the cause.
        return new IapResult(code, IapResult.getResultMessages(code), exception);
    }
}
