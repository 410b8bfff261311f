package com.mirero.mrsg.gg.tx;

public final class BuildConfig {

    public static final boolean DEBUG = true;

    public static final String LIBRARY_PACKAGE_NAME = "com.mirero.mrsg.gg.tx";

    public static final String BUILD_TYPE = "debug";
}
