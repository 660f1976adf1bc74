package com.amazon.AmazonAdsUnityBinding;

import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;

/**
 * Forwards each ad event to Unity via sendCallback; every message goes to the AmazonAdsManager
 * object, never to a per-placement target.
 */
public class AmazonAdsListener implements AdListener {
    @Override
    public void onAdCollapsed(final AdLayout arg0) {
        Log.d("AdListener", "onAdCollapsed: " + arg0.toString());
        AmazonAdsUnityBinding.sendCallback(AmazonAdsUnityBinding.METHOD_BASE_NAME, "onAdCollapsed", arg0.toString());
    }

    @Override
    public void onAdExpanded(final AdLayout arg0) {
        Log.d("AdListener", "onAdExpanded: " + arg0.toString());
        AmazonAdsUnityBinding.sendCallback(AmazonAdsUnityBinding.METHOD_BASE_NAME, "onAdExpanded", arg0.toString());
    }

    /**
     * The failure callback carries only the error message, not the layout, so Unity cannot tell
     * which view failed.
     */
    @Override
    public void onAdFailedToLoad(final AdLayout arg0, final AdError arg1) {
        Log.d("AdListener", "onAdFailedToLoad: " + arg0.toString() + "ERROR: " + arg1.getMessage());
        AmazonAdsUnityBinding.sendCallback(AmazonAdsUnityBinding.METHOD_BASE_NAME, "onAdFailedToLoad", arg1.getMessage());
    }

    /**
     * The AdProperties argument is not forwarded; Unity receives only the layout's toString().
     */
    @Override
    public void onAdLoaded(final AdLayout arg0, final AdProperties arg1) {
        Log.d("AdListener", "onAdLoaded: " + arg0.toString());
        AmazonAdsUnityBinding.sendCallback(AmazonAdsUnityBinding.METHOD_BASE_NAME, "onAdLoaded", arg0.toString());
    }
}
