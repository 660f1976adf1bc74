/*
 * Provides a single shared bridge that Unity calls to manage one Amazon banner ad. Each public
 * method posts its work to the UI thread, so calls run in the order they were made. init must set
 * the app key successfully before showBanner does anything. showBanner creates at most one banner,
 * and destroyBanner removes it and clears adView so a new one can be created. Ad events come back
 * through AmazonAdsListener and sendCallback to the Unity object named METHOD_BASE_NAME.
 */
package com.amazon.AmazonAdsUnityBinding;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.unity3d.player.UnityPlayer;

public class AmazonAdsUnityBinding {

    private static final String LOG_TAG = "AmazonAds";
    protected static final String METHOD_BASE_NAME = "AmazonAdsManager";

    /**
     * Created on the first instance() call and returned by every later call.
     */
    private static AmazonAdsUnityBinding sInstance;

    /**
     * Becomes true only after AdRegistration.setAppKey returns without throwing, and showBanner
     * returns early while it is false.
     */
    private static Boolean initialized = false;

    /**
     * Holds the one banner; while it is non-null, including when hidden, showBanner does nothing
     * until destroyBanner sets it back to null.
     */
    private AdLayout adView = null; // The ad view

    /**
     * When left null, getActivity falls back to UnityPlayer.currentActivity.
     */
    public Activity mActivity;

    public static AmazonAdsUnityBinding instance() {
        Log.d("DEBUG","Running FloatingAdActivity instance");
        if (sInstance==null)
        {
            sInstance = new AmazonAdsUnityBinding();
        }
        Log.d(LOG_TAG, "AFter instance: " + sInstance.toString());
        return sInstance;
    }

    private Activity getActivity() {
        if (mActivity != null) {
            return mActivity;
        }
        return UnityPlayer.currentActivity;
    }

    /**
     * One switch drives both settings: true enables SDK testing and logging, and false disables
     * both.
     */
    public void setTestingMode(final boolean testing){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d(LOG_TAG, "Set testing mode start");

                if(testing) {
                    AdRegistration.enableTesting(true);
                } else {
                    AdRegistration.enableTesting(false);
                }

                if(testing) {
                    AdRegistration.enableLogging(true);
                } else {
                    AdRegistration.enableLogging(false);
                }

                Log.d(LOG_TAG, "Set testing mode end");
            }
        });
    }

    /**
     * If setAppKey throws, the error is logged and the runnable returns before setting
     * initialized, so on a first call banners stay blocked.
     */
    public void init(final String appKey) {
        Log.d(LOG_TAG, "FloatingAdActivity init 1 appKey: " + appKey);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d(LOG_TAG, "Init start");

                try
                {
                    AdRegistration.setAppKey(appKey);
                }
                catch (Exception e)
                {
                    Log.e(LOG_TAG, "AmazonAds initialization problem \n Exception thrown: " + e.toString());
                    return;
                }

                initialized = true;

                Log.d(LOG_TAG, "Init end");
            }
        });
    }

    /**
     * pos 0 gives bottom-centre, pos 1 gives top-centre, and any other value keeps the
     * bottom-centre default. size 1 to 6 pick fixed AdSizes, while 0 and any unlisted value use
     * SIZE_AUTO at full width. For example, showBanner(1, 3) adds a top-centred 300x250 banner
     * with wrap-content width.
     */
    public void showBanner(final int pos, final int size) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d(LOG_TAG, "ShowBanner start");

                if (!initialized)
                {
                    return;
                }

                // A repeated call while a banner exists is ignored, even if it asks for a
                // different position or size.
                if (adView != null)
                {
                    return;
                }

                AdTargetingOptions adOptions = new AdTargetingOptions();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                switch (pos) {
                    case 0:
                        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        break;
                    case 1:
                        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        break;
                }

                switch (size) {
                    case 0:
                        adView = new AdLayout(getActivity(), AdSize.SIZE_AUTO);
                        // An auto-sized ad is stretched to the full width of the window instead of
                        // wrapping its content.
                        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        break;
                    case 1:
                        adView = new AdLayout(getActivity(), AdSize.SIZE_300x50);
                        break;
                    case 2:
                        adView = new AdLayout(getActivity(), AdSize.SIZE_320x50);
                        break;
                    case 3:
                        adView = new AdLayout(getActivity(), AdSize.SIZE_300x250);
                        break;
                    case 4:
                        adView = new AdLayout(getActivity(), AdSize.SIZE_600x90);
                        break;
                    case 5:
                        adView = new AdLayout(getActivity(), AdSize.SIZE_728x90);
                        break;
                    case 6:
                        adView = new AdLayout(getActivity(), AdSize.SIZE_1024x50);
                        break;
                    default:
                        adView = new AdLayout(getActivity(), AdSize.SIZE_AUTO);
                        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        break;
                }

                // The listener is attached before loadAd so that the load result reaches Unity as
                // onAdLoaded or onAdFailedToLoad.
                AmazonAdsListener adv = new AmazonAdsListener();
                adView.setListener(adv);
                // addContentView layers the banner over the activity's existing content, using the
                // gravity and width chosen above.
                getActivity().getWindow().addContentView(adView, params);
                adView.loadAd(adOptions);

                Log.d(LOG_TAG, "ShowBanner end");
            }
        });
    }

    /**
     * Only toggles visibility, between GONE and VISIBLE; the ad stays loaded and adView is kept.
     */
    public void hideBanner(final boolean hide) {
        if(adView != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.d(LOG_TAG, "HideBanner start");

                    // The check is repeated on the UI thread because destroyBanner may have
                    // cleared adView after the outer check but before this runnable runs.
                    if (adView == null)
                    {
                        return;
                    }

                    if (hide)
                    {
                        adView.setVisibility(View.GONE);
                    }
                    else
                    {
                        adView.setVisibility(View.VISIBLE);
                    }

                    Log.d(LOG_TAG, "ShowBanner end");
                }
            });
        }
    }

    /**
     * When no banner exists, the posted runnable does nothing.
     */
    public void destroyBanner() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d(LOG_TAG, "DestroyBanner start");

                if (adView != null)
                {
                    adView.setVisibility(View.GONE);
                    adView.destroy();
                    ((ViewGroup) adView.getParent()).removeView(adView);
                    adView = null;

                    Log.d(LOG_TAG, "DestroyBanner end");
                }
            }
        });
    }

    /**
     * The message goes to the Unity object named METHOD_BASE_NAME, with functionName as the method
     * and value as its argument, and it is posted on the current Unity activity's UI thread.
     */
    protected static void sendCallback( final String placementName, final String functionName, final String value) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(METHOD_BASE_NAME, functionName, value);
            }
        });
    }
}
