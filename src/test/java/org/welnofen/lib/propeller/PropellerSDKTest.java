/*
 * Exercises the PropellerSDK flow end to end under Robolectric. It covers initialization and its
 * App run event, the intents each launch builds, how page messages end the activity and what the
 * listener then receives, stored user and social login details, social actions with and without a
 * host that advertises them, and challenge-count syncing against the test server. Most tests
 * launch the activity, feed it page messages, then return to the game so the listener's calls can
 * be checked in order.
 */
package org.welnofen.lib.propeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import junit.framework.AssertionFailedError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PropellerSDKTest extends PropellerSDKTestBase {

    @Test
    public void initializeSendsAppRunAndRefusesReinitializing() throws Exception {
        PropellerSDK sdk = initialize(null);

        // The App run event is expected right after initialize, with gameID, deviceID and os among
        // its fields.
        Map<String, String> event = awaitEvent("event", "App run");
        assertNotNull(event);
        assertEquals("game-1", event.get("gameID"));
        assertEquals("device-1", event.get("deviceID"));
        assertEquals("Android", event.get("os"));

        // A second initialize and a late useSandbox are both ignored: the instance is the same
        // object, and its environment stays DEBUG.
        PropellerSDK.initialize("game-2", "secret-2");
        PropellerSDK.useSandbox();
        assertSame(sdk, PropellerSDK.instance());
        assertSame(PropellerSDKEnvironment.DEBUG, sdk.getEnvironment());
    }

    @Test
    public void initializeRefusesAnEmptyGameId() {
        // An empty game id makes initialize fail a JUnit assertion instead of returning normally.
        assertThrows(AssertionFailedError.class, () -> PropellerSDK.initialize("", "secret-1"));
    }

    @Test
    public void launchesStartTheSdkActivityWithTheirParams() {
        PropellerSDK sdk = initialize(null);
        // Set before launching so that it shows up as the gameOrientation launch param.
        sdk.setOrientation("portrait");

        assertTrue(sdk.launch(listener));
        Intent intent = startedSdkIntent();
        assertEquals(PropellerSDKActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.parse(server.getUrl() + "/sdk"), intent.getParcelableExtra(PACKAGE + ".intent_extra_psdk_url"));
        // The launch action travels as the enum's ordinal, so reordering PropellerSDKAction would
        // change the number sent.
        assertEquals(PropellerSDKAction.LAUNCH.ordinal(), intent.getIntExtra(PACKAGE + ".intent_extra_psdk_launch_action", -1));
        Bundle params = params(intent);
        assertEquals("3.0", params.getString("launcherVersion"));
        assertEquals("launch", params.getString("sdkAction"));
        assertEquals("game-1", params.getString("gameID"));
        assertEquals("portrait", params.getString("gameOrientation"));
        assertNotNull(params.getString("screenD1"));
        // hostLogin is 0 here because initialize(null) advertises no social provider; compare the
        // 1 in socialActionsGoToTheListenerThatAdvertisesThem.
        assertEquals("0", params.getString("hostLogin"));

        assertTrue(sdk.launchWithTournament("t-1", listener));
        params = params(startedSdkIntent());
        assertEquals("tournament", params.getString("sdkAction"));
        assertEquals("t-1", params.getString("tournamentID"));

        // The score stays a long in the params, 1200L here.
        assertTrue(sdk.launchWithMatchResult(matchResult(1200L), listener));
        params = params(startedSdkIntent());
        assertEquals("result", params.getString("sdkAction"));
        assertEquals(1200L, params.getLong("score"));
    }

    @Test
    public void invalidLaunchesStartNothing() {
        PropellerSDK sdk = initialize(null);

        // An empty tournament id and a result without a score are refused: both calls return false
        // and no activity is started.
        assertFalse(sdk.launchWithTournament("", listener));
        assertFalse(sdk.launchWithMatchResult(matchResult(null), listener));
        assertNull(startedSdkIntent());
    }

    @Test
    public void respondReachesTheListenerAsAMatch() {
        PropellerSDKActivity sdk = launchSdk();

        // A respond message finishes the activity. Back in the game, the listener gets one match
        // with every message param except sdkAction, as strings, so score is 1200 as text.
        page("sdkAction=respond&tournamentID=t-1&matchID=m-1&score=1200");
        assertTrue(sdk.isFinishing());
        returnToGame(sdk);

        assertEquals(Arrays.asList("match"), listener.calls);
        assertEquals("t-1", listener.match.getString("tournamentID"));
        assertEquals("m-1", listener.match.getString("matchID"));
        assertEquals("1200", listener.match.getString("score"));
        assertFalse(listener.match.containsKey("sdkAction"));
    }

    @Test
    public void dismissLogoutAndFailedEndTheSdk() {
        // Each pass launches afresh. Dismiss and logout count as an exit, and failed as a failure
        // with a fixed message.
        for (String action : new String[] {"dismiss", "logout", "failed"}) {
            PropellerSDKActivity sdk = launchSdk();
            page("sdkAction=" + action);
            returnToGame(sdk);
        }

        assertEquals(Arrays.asList("exit", "exit", "failed"), listener.calls);
        assertEquals("Propeller SDK server error", listener.failure);
    }

    @Test
    public void badMessagesEndTheSdkWithAFailure() {
        // Each message is malformed in a different way: a width that is not a number, no
        // sdkAction, website without url, whitelist JSON cut off at [, socialShare without its
        // other fields, and enable neither true nor false.
        String[] messages = {"sdkAction=loaded&width=wide", "foo=bar", "sdkAction=website", "sdkAction=whitelist&whitelist=%5B",
                "sdkAction=socialShare&subject=s", "sdkAction=interruptable&enable=maybe"};

        for (String message : messages) {
            listener.calls.clear();
            PropellerSDKActivity sdk = launchSdk();
            page(message);
            assertTrue(message, sdk.isFinishing());
            returnToGame(sdk);
            assertEquals(message, Arrays.asList("failed"), listener.calls);
        }
        // Only the last failure text is checked here, the one from the enable message.
        assertTrue(listener.failure, listener.failure.contains("Invalid value for enable: maybe"));

        PropellerSDKActivity sdk = launchSdk();
        // An unknown action is ignored rather than treated as a failure.
        page("sdkAction=unknownAction");
        assertFalse(sdk.isFinishing());
    }

    @Test
    public void hardwareBackEndsTheSdkOnlyWhenAllowed() {
        PropellerSDKActivity sdk = launchSdk();
        // Before ready, back is ignored.
        sdk.onBackPressed();
        assertFalse(sdk.isFinishing());

        page("sdkAction=ready");
        // After ready, back still waits for interruptable to be enabled.
        page("sdkAction=interruptable&enable=false");
        sdk.onBackPressed();
        assertFalse(sdk.isFinishing());

        // Once interruptable is enabled, back finishes the activity and reports one exit.
        page("sdkAction=interruptable&enable=true");
        sdk.onBackPressed();
        assertTrue(sdk.isFinishing());
        assertEquals(Arrays.asList("exit"), listener.calls);

        // The cancelled activity result reports nothing more.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sdk).getResultCode());
        returnToGame(sdk);
        assertEquals(Arrays.asList("exit"), listener.calls);
    }

    @Test
    public void withoutANetworkTheSdkEndsAtOnce() {
        initialize(null).launch(listener);
        Intent intent = startedSdkIntent();
        // Clearing the active network before the activity is built makes it end during setup.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        PropellerSDKActivity sdk = Robolectric.buildActivity(PropellerSDKActivity.class, intent).setup().get();
        assertTrue(sdk.isFinishing());
        returnToGame(sdk);

        assertEquals(Arrays.asList("failed"), listener.calls);
        assertTrue(listener.failure, listener.failure.contains("Data network connection required"));
    }

    @Test
    public void startsWithoutTheirExtrasOrOrientationEndWithAFailure() {
        initialize(null).launch(listener);
        Intent intent = startedSdkIntent();
        params(intent).remove("gameOrientation");

        // A bare intent with no extras fails on create; create followed by destroy is enough for
        // the failure to reach the listener.
        PropellerSDKActivity bare = Robolectric.buildActivity(PropellerSDKActivity.class, new Intent(game, PropellerSDKActivity.class)).create().destroy().get();
        returnToGame(bare);
        assertTrue(listener.failure, listener.failure.contains("Missing expected Activity Intent extras"));

        // The launch intent without gameOrientation fails with a message naming that parameter.
        PropellerSDKActivity sdk = Robolectric.buildActivity(PropellerSDKActivity.class, intent).create().destroy().get();
        returnToGame(sdk);
        assertEquals(Arrays.asList("failed", "failed"), listener.calls);
        assertTrue(listener.failure, listener.failure.contains("Missing expected server URL param gameOrientation"));
    }

    @Test
    public void userDetailsAreKeptForTheNextStartUntilLogout() throws Exception {
        PropellerSDKActivity sdk = launchSdk();
        // setUserDetail persists the user, and loadUserDetails can read it at once.
        page("sdkAction=setUserDetail&userID=u-1&userToken=tok-1");
        assertEquals("u-1", PropellerSDK.loadUserDetails(game).getString("userID"));

        // Dropping the singleton lets initialize run again as a fresh start, whose App run event
        // must carry the stored userID.
        clearStatics(PropellerSDK.class, "sInstance");
        initialize(null);
        assertEquals("App run", awaitEvent("userID", "u-1").get("event"));

        page("sdkAction=logout");
        assertTrue(PropellerSDK.loadUserDetails(game).isEmpty());
    }

    @Test
    public void socialLoginDataClearsUserDetailsWhenTheLoginChanges() {
        String google = "{\"provider\":\"google\",\"email\":\"a@example.com\"}";
        storeUser("u-1");
        // Setting a login clears the stored user details when it differs from the stored one; here
        // u-1 is cleared.
        assertTrue(PropellerSDK.setSocialLoginData(game, google));
        assertEquals(google, PropellerSDK.loadSocialLoginData(game));
        assertTrue(PropellerSDK.loadUserDetails(game).isEmpty());

        storeUser("u-2");
        // The same login set again keeps u-2.
        assertTrue(PropellerSDK.setSocialLoginData(game, google));
        assertEquals("u-2", PropellerSDK.loadUserDetails(game).getString("userID"));

        String other = "{\"provider\":\"google\",\"email\":\"b@example.com\"}";
        // A different email counts as a changed login and clears the details again.
        assertTrue(PropellerSDK.setSocialLoginData(game, other));
        assertEquals(other, PropellerSDK.loadSocialLoginData(game));
        assertTrue(PropellerSDK.loadUserDetails(game).isEmpty());

        // A login without an email is refused: the call returns false and the stored login stays.
        assertFalse(PropellerSDK.setSocialLoginData(game, "{\"provider\":\"google\"}"));
        assertEquals(other, PropellerSDK.loadSocialLoginData(game));
    }

    @Test
    public void socialActionsGoToTheListenerThatAdvertisesThem() {
        // The aux data advertises provider fb with all three capabilities, so hostLogin becomes 1
        // and social messages go to the listener.
        initialize("{\"social\":[{\"provider\":\"fb\",\"cap\":[\"login\",\"invite\",\"share\"]}]}").launch(listener);
        Intent intent = startedSdkIntent();
        assertEquals("1", params(intent).getString("hostLogin"));
        Robolectric.buildActivity(PropellerSDKActivity.class, intent).setup();

        page("sdkAction=socialLogin&allowCache=true");
        // A dialog stays up while the host performs the login. sdkSocialLoginCompleted closes it,
        // stores the login and reloads the page with sdkAction=reload.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String login = "{\"provider\":\"fb\",\"email\":\"p@example.com\"}";
        assertTrue(PropellerSDK.instance().sdkSocialLoginCompleted(login));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(login, PropellerSDK.loadSocialLoginData(game));
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("sdkAction=reload"));

        page("sdkAction=socialInvite&subject=s&long=l&short=sh&link=http%3A%2F%2Flink");
        // Invite completion is checked with no dialog; share shows one until
        // sdkSocialShareCompleted.
        assertTrue(PropellerSDK.instance().sdkSocialInviteCompleted());
        page("sdkAction=socialShare&subject=s&long=l&short=sh&link=http%3A%2F%2Flink");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PropellerSDK.instance().sdkSocialShareCompleted());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertEquals(Arrays.asList("socialLogin", "socialInvite", "socialShare"), listener.calls);
    }

    @Test
    public void socialLoginAfterATournamentLaunchReloadsThePage() throws Exception {
        // Reset because the field is static and would otherwise keep what earlier launches put
        // there.
        clearStatics(PropellerSDKActivity.class, "sLaunchServerUrlParamKeys");
        initialize("{\"social\":[{\"provider\":\"p\",\"cap\":[\"login\"]}]}").launchWithTournament("t-1", listener);
        Robolectric.buildActivity(PropellerSDKActivity.class, startedSdkIntent()).setup();

        page("sdkAction=socialLogin&allowCache=true");
        assertTrue(PropellerSDK.instance().sdkSocialLoginCompleted("{\"provider\":\"p\",\"email\":\"e@x.example\"}"));
        String url = shadowOf(webView()).getLastLoadedUrl();
        // The reload keeps the tournament launch's tournamentID in its URL.
        assertTrue(url, url.contains("sdkAction=reload") && url.contains("tournamentID=t-1"));
    }

    @Test
    public void socialActionsFallBackWithoutTheCapability() {
        shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));
        PropellerSDKActivity sdk = launchSdk();

        // Without a login capability, the device's Google account becomes the stored social login.
        page("sdkAction=socialLogin&allowCache=false");
        assertEquals("{\"provider\":\"google\",\"email\":\"player@example.com\"}", PropellerSDK.loadSocialLoginData(game));

        page("sdkAction=socialInvite&subject=s&long=l&short=sh&link=http%3A%2F%2Flink");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PropellerSDKSocialPostDialog);
        // Without an invite capability, the built-in dialog appears; its Invite button starts
        // Android's chooser and dismisses the dialog.
        findButton(dialog.getWindow().getDecorView(), "Invite").performClick();
        Intent chooser = shadowOf(sdk).getNextStartedActivity();
        Intent post = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("s", post.getStringExtra(Intent.EXTRA_SUBJECT));
        // The chooser's text is the long message, a space, then the link.
        assertEquals("l http://link", post.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());
        // No listener call is made, since no provider was advertised.
        assertTrue(listener.calls.isEmpty());
    }

    @Test
    public void syncChallengeCountsTotalsTheServersCountsAndBroadcastsChanges() throws Exception {
        // Counts of 2 and 3 should total 5, and raising g-1 to 4 gives 7. Each change is broadcast
        // once, with the new total as count.
        server.setChallengeCount("g-1", 2);
        server.setChallengeCount("g-2", 3);
        final List<Integer> broadcasts = new ArrayList<Integer>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getIntExtra("count", -1));
            }
        };
        LocalBroadcastManager.getInstance(game).registerReceiver(receiver, new IntentFilter("PropellerSDKChallengeCountChanged"));
        try {
            PropellerSDK sdk = initialize(null);
            sdk.syncChallengeCounts();
            // Waits for the broadcast because the request completes asynchronously.
            await(() -> broadcasts.size() == 1);
            assertEquals(5, sdk.getChallengeCounts());

            server.setChallengeCount("g-1", 4);
            sdk.syncChallengeCounts();
            await(() -> broadcasts.size() == 2);
            assertEquals(Arrays.asList(5, 7), broadcasts);
        } finally {
            // Unregistered in finally, so a failing assertion does not leave the receiver
            // registered for later tests.
            LocalBroadcastManager.getInstance(game).unregisterReceiver(receiver);
        }
    }

    private void storeUser(String userId) {
        Bundle details = new Bundle();
        details.putString("userID", userId);
        PropellerSDK.storeUserDetails(game, details);
    }

    /**
     * A null score leaves the score key out, which launchWithMatchResult refuses.
     */
    private static Bundle matchResult(Long score) {
        Bundle result = new Bundle();
        result.putString("tournamentID", "t-1");
        result.putString("matchID", "m-1");
        if (score != null) {
            result.putLong("score", score);
        }
        return result;
    }

    /**
     * A depth-first search for a Button with the given text; it returns the first match, or null.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                Button button = findButton(((ViewGroup) view).getChildAt(index), text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
