/*
 * Checks the Unity binding for Amazon banner ads under Robolectric. Banners are found as AdLayout
 * children of the test activity's content view, and messages to Unity are read back from log
 * entries tagged Unity. Each test starts from a fresh binding tied to a new activity. The tests
 * cover placement and size, an empty app key, testing mode, hiding and destroying, and a failed
 * load.
 */
package com.amazon.AmazonAdsUnityBinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonAdsUnityBindingTest {
    private Activity activity;
    private AmazonAdsUnityBinding binding;

    @Before
    public void setUp() throws Exception {
        // The binding's singleton and its initialized flag outlive a test in Robolectric.
        setStatic("sInstance", null);
        setStatic("initialized", Boolean.FALSE);
        // Robolectric takes the activity through its lifecycle, and UnityPlayer.currentActivity
        // points at it, so banners() searches the same content view the binding is expected to
        // use.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Log entries from earlier tests would otherwise show up in unityMessages() and in the
        // AmazonAds error check.
        ShadowLog.clear();
        binding = AmazonAdsUnityBinding.instance();
    }

    @Test
    public void showBannerAddsALoadedBannerAtTheChosenEdge() {
        binding.init("key-1");
        // With arguments 1 and 2, the test expects a 320x50 banner centred at the top and exactly
        // one onAdLoaded message naming that banner.
        binding.showBanner(1, 2);

        AdLayout banner = banners().get(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(AdSize.SIZE_320x50, banner.getAdSize());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(Arrays.asList("AmazonAdsManager.onAdLoaded(" + banner + ")"), unityMessages());
    }

    @Test
    public void anEmptyAppKeyShowsNothing() {
        // An empty key must stop before any banner is made; the only trace is an error-level log
        // under the AmazonAds tag.
        binding.init("");
        binding.showBanner(0, 0);

        assertTrue(banners().isEmpty());
        assertTrue(unityMessages().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AmazonAds").stream().anyMatch(log -> log.type == Log.ERROR));
    }

    @Test
    public void setTestingModeTurnsTestingAndLoggingOnAndOff() {
        // Testing and logging are expected to switch together, both on for true and both off for
        // false.
        binding.setTestingMode(true);
        assertTrue(AdRegistration.isTestingEnabled() && AdRegistration.isLoggingEnabled());
        binding.setTestingMode(false);
        assertFalse(AdRegistration.isTestingEnabled() || AdRegistration.isLoggingEnabled());
    }

    @Test
    public void hideShowAndDestroyTheBanner() throws Exception {
        binding.init("key-1");
        // Arguments 0 and 0 are expected to give an auto-sized, full-width banner at the bottom.
        binding.showBanner(0, 0);
        AdLayout banner = banners().get(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(AdSize.SIZE_AUTO, banner.getAdSize());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);

        // A second show while a banner exists must not add another view.
        binding.showBanner(1, 3);
        assertEquals(1, banners().size());

        binding.hideBanner(true);
        assertEquals(View.GONE, banner.getVisibility());
        binding.hideBanner(false);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // After destroy the old banner is hidden, and the next show must build a new AdLayout,
        // here 300x250 for arguments 1 and 3.
        binding.destroyBanner();
        assertEquals(View.GONE, banner.getVisibility());
        binding.showBanner(1, 3);
        AdLayout next = banners().get(0);
        assertNotSame(banner, next);
        assertEquals(AdSize.SIZE_300x250, next.getAdSize());

        // From Unity's thread a hide can be queued behind a destroy.
        Thread unity = new Thread(() -> {
            binding.destroyBanner();
            binding.hideBanner(true);
        });
        // Joining only ensures both calls were made. Idling the main looper then runs whatever
        // they posted, after which no banner may remain in the content view.
        unity.start();
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banners().isEmpty());
    }

    @Test
    public void aFailedLoadReachesUnityWithTheErrorMessage() {
        // The listener is called directly, with no banner shown, so only its forwarding of the
        // error message is under test.
        new AmazonAdsListener().onAdFailedToLoad(new AdLayout(activity, AdSize.SIZE_AUTO), new AdError("No fill"));

        assertEquals(Collections.singletonList("AmazonAdsManager.onAdFailedToLoad(No fill)"), unityMessages());
    }

    private List<AdLayout> banners() {
        // Only direct children of the content view are checked, so banners nested deeper would not
        // be counted.
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<AdLayout> banners = new ArrayList<AdLayout>();
        for (int index = 0; index < content.getChildCount(); index++) {
            if (content.getChildAt(index) instanceof AdLayout) {
                banners.add((AdLayout) content.getChildAt(index));
            }
        }
        return banners;
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Writes a static field of the binding by reflection; setAccessible lets it do so whatever the
     * field's access.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = AmazonAdsUnityBinding.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
