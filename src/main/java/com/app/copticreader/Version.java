package com.app.copticreader;

import android.os.Build;

public class Version {

    public String getName() {
        // Set at build time by the build configuration.
        return BuildConfig.VERSION_NAME;
    }

    public String getApplicationName() {
        return CopticReader.Instance().getString(R.string.app_name);
    }

    /**
     * The Arabic web font renders with shaping from Honeycomb on.
     */
    public boolean isArabicTypefaceSupported() {
        // Honeycomb is API level 11, and Ice Cream Sandwich is 14.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The system itself shapes and shows Arabic from Ice Cream Sandwich on.
     */
    public boolean isArabicNativelySupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
