package com.amazon.sample.floatingad;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
