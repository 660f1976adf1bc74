/*
 * Drives the SDK activity under Robolectric with page messages written as query strings, and
 * checks what it does in place. The checks cover the URL the web view first loads, resizing and
 * the loading screen, links and email, credential callbacks to the page, and the link whitelist.
 */
package org.welnofen.lib.propeller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PropellerSDKActivityTest extends PropellerSDKTestBase {

    @Test
    public void loadsTheSdkUrlWithTheLaunchParams() {
        launchSdk();

        // The first load is expected to be the server's /sdk path with the launch parameters, such
        // as gameID and sdkAction=launch, in its query.
        String url = shadowOf(webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getUrl() + "/sdk?"));
        assertTrue(url, url.contains("gameID=game-1"));
        assertTrue(url, url.contains("sdkAction=launch"));
    }

    @Test
    public void loadedSizesTheContentAndRemovesTheLoadingScreen() {
        launchSdk();
        PropellerSDKResources resources = PropellerSDKResources.getInstance();
        // Taken before the loaded message, because afterwards the resources no longer hand it out,
        // yet its text size can still be checked.
        TextView loadingText = resources.getLoadingScreenTextView();
        assertNotNull(loadingText);

        // A loaded message with width, height and scale resizes the content to 1280 by 800 and
        // removes the loading screen; the text size then works out to 16 × 0.25 × 2.5 = 10.
        page("sdkAction=loaded&width=1280&height=800&scale=0.25");

        assertNull(resources.getLoadingScreenTextView());
        assertEquals(1280, resources.getWidth());
        assertEquals(800, resources.getHeight());
        // The small layout's text, 320 / 20, at the new scale and grown to the large layout
        assertEquals(16 * 0.25f * 2.5f, loadingText.getTextSize(), 0.01f);
    }

    @Test
    public void loadedWithOnlyAScaleKeepsTheLargeLayoutsTextSize() {
        initialize(null).launch(listener);
        Intent intent = startedSdkIntent();
        // Screen dimensions of 1280 and 800, put in the launch params before the activity starts,
        // give it the large layout.
        params(intent).putString("screenD1", "1280");
        params(intent).putString("screenD2", "800");
        Robolectric.buildActivity(PropellerSDKActivity.class, intent).setup();
        TextView loadingText = PropellerSDKResources.getInstance().getLoadingScreenTextView();

        // With no width or height in the message, the text is expected at 40 × 0.5 = 20, with no
        // growth factor.
        page("sdkAction=loaded&scale=0.5");

        // The large layout's text, 800 / 20, at the new scale
        assertEquals(40 * 0.5f, loadingText.getTextSize(), 0.01f);
    }

    @Test
    public void websiteEmailLogAndPlaySoundAreHandledInPlace() {
        PropellerSDKActivity sdk = launchSdk();

        page("sdkAction=website&url=https%3A%2F%2Fnews.example%2Fa");
        Intent website = shadowOf(sdk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals(Uri.parse("https://news.example/a"), website.getData());

        page("sdkAction=email&email=friend%40example.com&subject=Hi&body=Play");
        // The email intent is wrapped in a chooser, so the test reads it from the chooser's
        // EXTRA_INTENT.
        Intent email = shadowOf(sdk).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"friend@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play", email.getStringExtra(Intent.EXTRA_TEXT));

        page("sdkAction=log&message=hello");
        page("sdkAction=playSound&soundID=click");
        // Neither log nor playSound may end the activity.
        assertFalse(sdk.isFinishing());
    }

    @Test
    public void credentialsGiveThePageStoredDetailsCachedLoginOrTheGoogleAccount() {
        shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));
        launchSdk();

        // With no stored details and no cached login, the page's cb gets the device's Google
        // account. The call is wrapped in a typeof check, so it does nothing if cb is not a
        // function.
        page("sdkAction=credentials&callback=cb");
        assertEquals("javascript:if (typeof(cb) === 'function') cb({\"provider\":\"google\",\"email\":\"player@example.com\"})",
                shadowOf(webView()).getLastLoadedUrl());

        String cached = "{\"provider\":\"fb\",\"email\":\"p@example.com\"}";
        // A cached social login then takes precedence over the account.
        PropellerSDK.storeSocialLoginData(game, cached);
        page("sdkAction=credentials&callback=cb");
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("cb(" + cached + ")"));

        // Stored user details in turn take precedence over the cached login.
        page("sdkAction=setUserDetail&userID=u-1&userToken=tok-1");
        page("sdkAction=credentials&callback=cb");
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("cb({\"userId\":\"u-1\",\"userToken\":\"tok-1\"})"));
    }

    @Test
    public void linksOffTheWhitelistAreBlockedAndReported() throws Exception {
        PropellerSDKActivity sdk = launchSdk();
        page("sdkAction=whitelist&whitelist=" + URLEncoder.encode("[{\"regex\":\"https://allowed\\\\.example/.*\"}]", "UTF-8"));
        WebViewClient client = shadowOf(webView()).getWebViewClient();

        // A result of false lets the web view load the URL itself; true means the activity took it
        // over, here by blocking it.
        assertFalse(client.shouldOverrideUrlLoading(webView(), "https://allowed.example/page"));
        assertFalse(sdk.isFinishing());

        assertTrue(client.shouldOverrideUrlLoading(webView(), "https://elsewhere.example/"));
        // The blocked link is expected as an Errors event naming the Whitelist component, with the
        // URL as label.
        Map<String, String> event = awaitEvent("category", "Errors");
        assertEquals("Whitelist", event.get("component"));
        assertEquals("https://elsewhere.example/", event.get("label"));
    }
}
