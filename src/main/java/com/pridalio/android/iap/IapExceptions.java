/*
 * The constants are built once when the class loads and are shared, so their stack traces point to
 * class loading rather than to where they are thrown. The factory methods build a new exception on
 * each call. newException maps five billing-server result codes onto IapResult codes; every other
 * code becomes ERROR.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

/**
 * The {@link IapException}s the purchase flows throw. The constants are shared instances.
 */
public final class IapExceptions {

    /**
     * The billing server's reservation came back without a payment sequence.
     */
    public static final IapException NULL_PAYMENT_SEQUENCE =
            new IapException(IapResult.ERROR, "Payment sequence of the reservation is null or empty.");

    /**
     * The billing server's reservation came back without an access token.
     */
    public static final IapException NULL_ACCESS_TOKEN =
            new IapException(IapResult.ERROR, "Access token of the reservation is null or empty.");

    /**
     * Code and message come from IapResults.USER_ID_NOT_REGISTERED.
     */
    public static final IapException USER_ID_NOT_REGISTERED =
            new IapException(IapResults.USER_ID_NOT_REGISTERED);

    private IapExceptions() {
    }

    /**
     * Maps a failed billing-server call onto an {@link IapResult} code; e is kept as the cause.
     */
    @NonNull
    public static IapException newException(@NonNull MobillException e) {
        // Final local: every branch, including the default, assigns it exactly once.
        final int code;
        switch (e.getResult().getCode()) {
            // Each case maps one code, e.g. VERIFICATION_FAILED becomes VERIFY_PURCHASE_FAILED.
            case MobillResult.NETWORK_ERROR:
                code = IapResult.NETWORK_NOT_CONNECTED;
                break;
            case MobillResult.VERIFICATION_FAILED:
                code = IapResult.VERIFY_PURCHASE_FAILED;
                break;
            case MobillResult.ALREADY_CONSUMED:
                code = IapResult.PURCHASE_ALREADY_CONSUMED;
                break;
            case MobillResult.REFUNDED:
                code = IapResult.PURCHASE_ALREADY_REFUNDED;
                break;
            case MobillResult.INACTIVATED_APP:
                code = IapResult.INACTIVATED_APP;
                break;
            // Every code not listed above becomes the generic ERROR.
            default:
                code = IapResult.ERROR;
        }
        // The message comes from the billing server's result, and e is passed as the cause.
        return new IapException(new IapResult(code, e.getResult().getMessage(), e));
    }

    @NonNull
    public static IapException newProductNotRegistered(@NonNull String productId) {
        // All three product failures share PRODUCT_UNAVAILABLE and differ only in the message,
        // e.g. "Product(gem_100) is not registered."
        return new IapException(IapResult.PRODUCT_UNAVAILABLE,
                "Product(" + productId + ") is not registered.");
    }

    @NonNull
    public static IapException newProductNotActivated(@NonNull String productId) {
        return new IapException(IapResult.PRODUCT_UNAVAILABLE,
                "Product(" + productId + ") is not activated.");
    }

    @NonNull
    public static IapException newProductTypeNotSupported(@NonNull String productType) {
        return new IapException(IapResult.PRODUCT_UNAVAILABLE,
                "Product type(" + productType + ") is not supported.");
    }

    /**
     * The hash that the developer payload needs could not be made; e is kept as the cause.
     */
    @NonNull
    public static IapException newNoSuchAlgorithmException(@NonNull NoSuchAlgorithmException e) {
        // The message is the prefix followed by e.getMessage(), which reads "null" when e has no
        // message.
        return new IapException(new IapResult(IapResult.ERROR,
                "Hash algorithm is not available: " + e.getMessage(), e));
    }

    /**
     * A JSON value could not be written or read; e is kept as the cause.
     */
    @NonNull
    public static IapException newJsonParsingError(@NonNull JSONException e) {
        // Same pattern: the prefix plus the parser's own message, with e kept as the cause.
        return new IapException(new IapResult(IapResult.ERROR,
                "JSON parsing error: " + e.getMessage(), e));
    }
}
