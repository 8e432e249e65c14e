package com.app.copticreader;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.app.copticreader";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 166;
    public static final String VERSION_NAME = "2.101.1";
}
