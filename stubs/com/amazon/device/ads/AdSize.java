/*
 * Stand-in for the ad service's banner sizes (com.amazon.device.ads), which no registry serves.
 * Sizes are in dp; SIZE_AUTO (0 x 0) fills the width it is given at the standard banner height.
 */
package com.amazon.device.ads;

public final class AdSize {
    public static final AdSize SIZE_AUTO = new AdSize(0, 0);
    public static final AdSize SIZE_300x50 = new AdSize(300, 50);
    public static final AdSize SIZE_320x50 = new AdSize(320, 50);
    public static final AdSize SIZE_300x250 = new AdSize(300, 250);
    public static final AdSize SIZE_600x90 = new AdSize(600, 90);
    public static final AdSize SIZE_728x90 = new AdSize(728, 90);
    public static final AdSize SIZE_1024x50 = new AdSize(1024, 50);

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
