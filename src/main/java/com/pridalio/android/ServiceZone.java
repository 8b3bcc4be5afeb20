/*
 * Declares three zones in the fixed order ALPHA, BETA, REAL.
 */
package com.pridalio.android;

/**
 * The server zone a service talks to.
 */
public enum ServiceZone {
    ALPHA,
    BETA,
    REAL
}
