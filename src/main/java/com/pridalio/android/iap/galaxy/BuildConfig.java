package com.pridalio.android.iap.galaxy;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.iap.galaxy";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "0.24.2";

    @Deprecated
    public static final String APPLICATION_ID = "com.pridalio.android.iap.galaxy";
}
