/*
 * Supplies the verification step for purchases that carry no reserved payload, run by the
 * inherited execute flow of the base task. It first confirms that the payload belongs to the given
 * user id, then asks the store client to verify the purchase against the payload's price. Every
 * failure leaves as an IapException.
 */
package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.galaxy.client.GalaxyPurchase;

import java.security.NoSuchAlgorithmException;

/**
 * An {@link VerifyPurchaseTask} implementation to verify purchases made with non-reserved flow.
 */
class NonReservedVerifyPurchaseTask extends VerifyPurchaseTask<NonReservedPurchasePayload> {

    NonReservedVerifyPurchaseTask(@NonNull GalaxyPurchaseClient store,
                                  @NonNull GalaxyPurchase clientPurchase,
                                  @NonNull String userId,
                                  @NonNull NonReservedPurchasePayload payload) {
        super(store, clientPurchase, userId, payload);
    }

    @NonNull
    @Override
    IapPurchase verify(@NonNull GalaxyPurchaseClient store,
                       @NonNull GalaxyPurchase clientPurchase,
                       @NonNull String userId,
                       @NonNull NonReservedPurchasePayload payload)
            throws IapException {
        // The user check runs first, so a payload for another user never reaches the store call.
        checkUserId(userId, payload);

        // The price is read from the payload, not from the purchase, and the store's verified
        // result is returned unchanged.
        return store.verifyUnreservedPurchase(clientPurchase, payload.getPrice(), userId);
    }

    /**
     * Checks whether the user identifiers are coincide
     *
     * @param userId  User identifier
     * @param payload {@link NonReservedPurchasePayload} to check userId is valid.
     * @throws IapException if error occurs
     */
    private void checkUserId(@NonNull String userId,
                             @NonNull NonReservedPurchasePayload payload)
            throws IapException {
        try {
            if (!payload.isUserId(userId)) {
                throw new IapException(IapResult.ERROR, "Purchase made with another user ID.");
            }
        } catch (NoSuchAlgorithmException e) {
            // isUserId can throw NoSuchAlgorithmException; wrapping it keeps IapException the only
            // checked failure callers handle.
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }
}
