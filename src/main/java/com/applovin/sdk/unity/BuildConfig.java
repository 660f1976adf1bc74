package com.applovin.sdk.unity;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
