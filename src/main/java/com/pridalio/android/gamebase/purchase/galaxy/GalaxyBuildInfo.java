/*
 * Holds compile-time constants describing this library build: debug off, release build type, the
 * library package name, an empty flavor and version name, and version code -1.
 */
package com.pridalio.android.gamebase.purchase.galaxy;

/**
 * The build information for this library.
 */
public final class GalaxyBuildInfo {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.gamebase.purchase.galaxy";
    @Deprecated
    public static final String APPLICATION_ID = "com.pridalio.android.gamebase.purchase.galaxy";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
}
