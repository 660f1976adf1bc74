/*
 * Stand-in for the ad service's registration (com.amazon.device.ads), which no registry serves:
 * it keeps the app key and the testing and logging flags that AdLayout reads.
 */
package com.amazon.device.ads;

import android.text.TextUtils;

public final class AdRegistration {
    private static String sAppKey;
    private static boolean sTesting;
    private static boolean sLogging;

    public static void setAppKey(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("The app key is null or empty");
        }
        sAppKey = appKey;
    }

    public static void enableTesting(boolean enable) {
        sTesting = enable;
    }

    public static void enableLogging(boolean enable) {
        sLogging = enable;
    }

    public static boolean isTestingEnabled() {
        return sTesting;
    }

    public static boolean isLoggingEnabled() {
        return sLogging;
    }

    static String getAppKey() {
        return sAppKey;
    }
}
