// Stand-in for the Galaxy store IAP library's constants (billing stand-in, see IapHelper): the
// operation modes and the error codes that the stand-in and its callers use.
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {

    public static final int IAP_ERROR_NONE = 0;

    /** The user cancelled the payment; the stand-in's answer to every unapproved payment. */
    public static final int IAP_PAYMENT_IS_CANCELED = 1;

    /** The store app must be updated; the stand-in never reports it, the result mapping reads it. */
    public static final int IAP_ERROR_NEED_APP_UPGRADE = 2;

    /** Any other failed request: an unknown item, or every request in OPERATION_MODE_TEST_FAILURE. */
    public static final int IAP_ERROR_COMMON = 3;

    public enum OperationMode {
        OPERATION_MODE_PRODUCTION,
        OPERATION_MODE_TEST,
        OPERATION_MODE_TEST_FAILURE
    }
}
