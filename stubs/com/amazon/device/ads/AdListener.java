/*
 * Stand-in for the ad service's listener interface (com.amazon.device.ads), which no registry serves.
 */
package com.amazon.device.ads;

public interface AdListener {
    void onAdLoaded(AdLayout view, AdProperties adProperties);

    void onAdFailedToLoad(AdLayout view, AdError error);

    void onAdExpanded(AdLayout view);

    void onAdCollapsed(AdLayout view);
}
