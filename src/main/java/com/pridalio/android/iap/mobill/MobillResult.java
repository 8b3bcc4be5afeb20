/*
 * Pairs a failure code with its message for MobillException. MobillClient fills it from the
 * server's trace error or header, or uses NETWORK_ERROR or CLIENT_ERROR when no usable answer
 * arrives. The positive constants name server codes a caller can compare getCode against, and any
 * other server code is kept unchanged.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

/**
 * The code and message of a failed billing-server call: the server's trace error when its answer
 * has one, else its header, or one of the client's own codes below zero.
 */
public class MobillResult {

    // The client's own codes stay clear of the -1 and 9 that MobillResponse reads from an answer
    // without a usable code.

    /**
     * No answer came back: the connection or the transfer failed.
     */
    public static final int NETWORK_ERROR = -100;

    /**
     * The call could not be made or its answer not read: a missing address setting, an answer
     * that is not JSON.
     */
    public static final int CLIENT_ERROR = -101;

    /**
     * The server refused the request, e.g. an unknown product, reservation or access token.
     */
    public static final int REQUEST_REFUSED = 1;

    /**
     * The app is not active on the billing server.
     */
    public static final int INACTIVATED_APP = 2;

    /**
     * The store's receipt does not back the purchase.
     */
    public static final int VERIFICATION_FAILED = 3;

    /**
     * The purchase was already completed.
     */
    public static final int ALREADY_CONSUMED = 4;

    /**
     * The purchase was refunded.
     */
    public static final int REFUNDED = 5;

    private final int code;
    @NonNull
    private final String message;

    /**
     * The message must not be null; MobillClient's failure helper supplies a stock text when the
     * server gives none.
     */
    public MobillResult(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
