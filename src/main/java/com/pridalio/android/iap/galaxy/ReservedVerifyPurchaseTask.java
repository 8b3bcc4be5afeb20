package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.galaxy.client.GalaxyPurchase;

import java.security.NoSuchAlgorithmException;

/**
 * An {@link VerifyPurchaseTask} implementation to verify purchases made with reserved flow.
 */
class ReservedVerifyPurchaseTask extends VerifyPurchaseTask<ReservedPurchasePayload> {

    ReservedVerifyPurchaseTask(@NonNull GalaxyPurchaseClient store,
                               @NonNull GalaxyPurchase clientPurchase,
                               @NonNull String userId,
                               @NonNull ReservedPurchasePayload clientPayload) {
        super(store, clientPurchase, userId, clientPayload);
    }

    @NonNull
    @Override
    IapPurchase verify(@NonNull GalaxyPurchaseClient store,
                       @NonNull GalaxyPurchase clientPurchase,
                       @NonNull String userId,
                       @NonNull ReservedPurchasePayload payload)
            throws IapException {
        // The app key and user id checks both run before the store call. Any mismatch fails with
        // code 6 and no store verification is attempted.
        checkPayload(store, userId, payload);

        // The user id is not sent here; in this flow it is only checked against the payload.
        return store.verifyReservedPurchase(clientPurchase, payload.getPaymentSeq());
    }

    /**
     * Checks whether the app keys and user identifiers are coincide
     *
     * @param store   {@link GalaxyPurchaseClient} providing the app key
     * @param userId  User identifier
     * @param payload {@link ReservedPurchasePayload} to check
     * @throws IapException if error occurs
     */
    private void checkPayload(@NonNull GalaxyPurchaseClient store,
                              @NonNull String userId,
                              @NonNull ReservedPurchasePayload payload)
            throws IapException {
        final String appKey = store.getAppKey();

        try {
            // The app key is checked first, so a payload matching neither key nor user reports the
            // app key message.
            if (!payload.isAppKey(appKey)) {
                throw new IapException(IapResult.ERROR, "Purchase made with another appKey");
            }

            if (!payload.isUserId(userId)) {
                throw new IapException(IapResult.ERROR, "Purchase made with another userID.");
            }
        } catch (NoSuchAlgorithmException e) {
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }
}
