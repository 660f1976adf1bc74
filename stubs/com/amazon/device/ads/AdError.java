/*
 * Stand-in for the ad service's load error (com.amazon.device.ads), which no registry serves.
 */
package com.amazon.device.ads;

public final class AdError {
    private final String mMessage;

    public AdError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
