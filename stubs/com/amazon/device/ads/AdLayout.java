/*
 * Stand-in for the ad service's banner view (com.amazon.device.ads), which no registry serves: a
 * plain grey view of its AdSize. loadAd answers through the listener: loaded once an app key is
 * registered, else failed with the reason.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdLayout extends View {
    private final AdSize mAdSize;
    private AdListener mListener;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
        mAdSize = adSize;
        setBackgroundColor(Color.GRAY);
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * Ignores the options and answers the listener before returning, whereas the real SDK fetches
     * an ad and answers later.
     */
    public boolean loadAd(AdTargetingOptions options) {
        boolean loaded = AdRegistration.getAppKey() != null;

        if (mListener != null) {
            if (loaded) {
                mListener.onAdLoaded(this, new AdProperties());
            } else {
                mListener.onAdFailedToLoad(this, new AdError("No app key is registered"));
            }
        }

        return loaded;
    }

    public void destroy() {
        mListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = mAdSize.getWidth() == 0 ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(mAdSize.getWidth() * density);
        int height = Math.round((mAdSize.getHeight() == 0 ? 50 : mAdSize.getHeight()) * density);
        setMeasuredDimension(width, height);
    }
}
