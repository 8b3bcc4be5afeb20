/*
 * Reordering or inserting constants shifts the ordinals, 0 to 2 here, and with them every mapping.
 */
package com.pridalio.android.toastgb.iap;

/**
 * The game SDK's service zone; modules map it by declaration order.
 */
public enum ToastGbServiceZone {
    ALPHA,
    BETA,
    REAL
}
