package com.norletor.smartink;

public class Constants {

    // SMART packages prefixes assume that "norletor" is the first package prefix.
    public static final String SMART_PACKAGE_PREFIX = "com.norletor.";

    /**
     * These values derive from the prefix, so changing it changes all of them.
     */
    public static final String SMART_HOME_SCREEN_PKG = SMART_PACKAGE_PREFIX + "homescreen";
    public static final String SMART_SIGN_IN_PKG = SMART_PACKAGE_PREFIX + "smartsignin";
    /**
     * This package does not sit under the SMART prefix.
     */
    public static final String SQUID_PKG = "com.steadfastinnovation.android.projectpapyrus";

    public static final String SMARTINK_PACKAGE_NAME = SMART_PACKAGE_PREFIX + "smartink";

    public static final String SMART_VIDEO_INPUT_PKG = SMART_PACKAGE_PREFIX + "videoinput";

    /**
     * "com.smarttechapp" lacks the dot after norletor, so a startsWith check against
     * SMART_PACKAGE_PREFIX does not match it.
     */
    public static final String SDC_PKG = "com.smarttechapp.SDC";

    //Settings for I*V Am40 launcher3 app
    public static final String AM40_SETTINGS_PKG = "com.android.tv.settings";
    public static final String NATIVE_SETTINGS_PKG = "com.android.settings";
    public static final String DOCUMENTS_UI_PKG = "com.android.documentsui";
    public static final String LAUNCHER3_PACKAGE_NAME = "com.android.launcher3";
    public static final String LUMIO_TWA_PKG = "com.norletor.lumio";
    public static final String SMART_SETUP_WIZARD_PACKAGE_NAME = SMART_PACKAGE_PREFIX + "smartsetupwizard";
    public static final String CURTAIN_APP_PACKAGE = "com.norletor.smartcurtain";

    /**
     * This is a string, so it has to be compared as text, not as a number.
     */
    public static final String SMART_BUILD_3X_MAJOR = "3";

    public static final String FLOATING_TOOLBAR_FEATURE_FLAG = "floating_pen_toolbar";
}
