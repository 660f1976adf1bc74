/*
 * Forwards each ad event from an AdLayout to Unity: it logs the event, then calls
 * AmazonAdsUnityBinding.sendCallback with the event name as the Unity method name and the layout's
 * string form as the value.
 */
package com.amazon.AmazonAdsUnityBinding;

import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;

public class AmazonAdsListener implements AdListener {
    @Override
    public void onAdCollapsed(final AdLayout adLayout) {
        Log.d("AdListener", "onAdCollapsed: " + adLayout.toString());
        AmazonAdsUnityBinding.sendCallback(AmazonAdsUnityBinding.METHOD_BASE_NAME, "onAdCollapsed", adLayout.toString());
    }

    @Override
    public void onAdExpanded(final AdLayout adLayout) {
        Log.d("AdListener", "onAdExpanded: " + adLayout.toString());
        AmazonAdsUnityBinding.sendCallback(AmazonAdsUnityBinding.METHOD_BASE_NAME, "onAdExpanded", adLayout.toString());
    }

    @Override
    public void onAdFailedToLoad(final AdLayout adLayout, final AdError adError) {
        // The failure callback sends the AdError message rather than the layout's string, so Unity
        // receives the error text itself.
        Log.d("AdListener", "onAdFailedToLoad: " + adLayout.toString() + "ERROR: " + adError.getMessage());
        AmazonAdsUnityBinding.sendCallback(AmazonAdsUnityBinding.METHOD_BASE_NAME, "onAdFailedToLoad", adError.getMessage());
    }

    @Override
    public void onAdLoaded(final AdLayout adLayout, final AdProperties adProperties) {
        Log.d("AdListener", "onAdLoaded: " + adLayout.toString());
        AmazonAdsUnityBinding.sendCallback(AmazonAdsUnityBinding.METHOD_BASE_NAME, "onAdLoaded", adLayout.toString());
    }
}
