/*
 * Walks one game session in order inside a single test, sharing one game activity across the ad,
 * SDK and push steps, and prints each step, with Robolectric's log sent to stdout as well. The SDK
 * steps depend on their order: debug URLs are set before onCreate and initialize, the launch comes
 * before the started intent is read, the page messages are sent before the SDK activity's result
 * is taken, and that result is delivered before the game is paused and resumed. Two helpers find
 * the SDK's WebView in the view tree and call its registered JavaScript interface by reflection.
 */
package org.welnofen.propellersdkunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.amazon.AmazonAdsUnityBinding.AmazonAdsUnityBinding;
import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.welnofen.lib.propeller.PropellerSDK;
import org.welnofen.lib.propeller.PropellerSDKActivity;
import org.welnofen.lib.propeller.PropellerSDKListener;
import org.welnofen.lib.propeller.gcm.PropellerSDKGCMIntentService;
import org.welnofen.platform.PlatformServer;

/**
 * Plays the game's part under Robolectric, as Unity's scripts would: banner ads, a tournament
 * through the Propeller SDK against the platform stand-in, challenge counts, and a push message.
 * Run with: mvn -q test -Dtest=UnityGameExample. It asserts nothing; it prints each step.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    /** The game's activity: it forwards its results and resumes to the SDK. */
    public static class GameActivity extends Activity {
        /**
         * Every result is passed on whatever its request code; PropellerSDK gets it only after the
         * platform's own handling.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            PropellerSDK.onActivityResult(this, requestCode, resultCode, data);
        }

        /**
         * This is reached by gameController.pause().resume() once the SDK result has been
         * delivered.
         */
        @Override
        protected void onResume() {
            super.onResume();
            PropellerSDK.onResume(this);
        }
    }

    /** The game's listener: it prints what the SDK hands back. */
    static class GameListener extends PropellerSDKListener {
        @Override
        public void sdkCompletedWithExit() {
            System.out.println("Game: sdkCompletedWithExit");
        }

        @Override
        public void sdkCompletedWithMatch(Bundle config) {
            // Bundle.getString returns null for a missing key, so an absent field prints as "null"
            // and does not throw.
            System.out.println("Game: sdkCompletedWithMatch tournamentID=" + config.getString("tournamentID")
                    + " matchID=" + config.getString("matchID") + " score=" + config.getString("score"));
        }

        @Override
        public void sdkFailed(String message, Bundle params) {
            System.out.println("Game: sdkFailed " + message);
        }
    }

    @Test
    public void playTheGame() throws Exception {
        // Sends Log output to stdout so the lines the ad binding logs appear next to the printed
        // steps.
        ShadowLog.stream = System.out;
        PlatformServer server = new PlatformServer();
        // Counts are kept per game id. The game below initializes as "example-game", and
        // "other-game" is set as well, so the printed count can be compared against both.
        server.setChallengeCount("example-game", 2);
        server.setChallengeCount("other-game", 1);

        ActivityController<GameActivity> gameController = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = gameController.get();
        // Points UnityPlayer.currentActivity at this game before any ad call runs.
        UnityPlayer.currentActivity = game;

        System.out.println("Game: ads (Unity receives the lines tagged Unity)");
        AmazonAdsUnityBinding ads = AmazonAdsUnityBinding.instance();
        // The key is registered first: the AdLayout here reports a load failure whenever
        // AdRegistration has no app key.
        ads.init("example-app-key");
        ads.setTestingMode(true);
        ads.showBanner(0, 0);
        ads.hideBanner(true);
        ads.hideBanner(false);
        ads.destroyBanner();

        System.out.println("Game: Propeller SDK against " + server.getUrl());
        String url = server.getUrl();
        // These are the same four debug URLs the test base uses. They are set before onCreate and
        // initialize.
        PropellerSDK.useDebugServers(url + "/sdk", url + "/api", url + "/tournament", url + "/challenge");
        PropellerSDK.onCreate(game);
        // The third argument is aux data in JSON, here declaring one social provider with only the
        // "share" capability.
        PropellerSDK.initialize("example-game", "example-secret", "{\"social\":[{\"provider\":\"example\",\"cap\":[\"share\"]}]}");
        PropellerSDK.instance().launchWithTournament("tournament-1", new GameListener());

        // The intent is kept, not read again, because it is needed twice: to build the SDK
        // activity and to hand the result back at the end.
        Intent sdkIntent = shadowOf(game).getNextStartedActivity();
        PropellerSDKActivity sdk = Robolectric.buildActivity(PropellerSDKActivity.class, sdkIntent).setup().get();
        // Searches the activity's decor view, because only the view tree is used here to reach the
        // SDK's WebView.
        WebView webView = findWebView(sdk.getWindow().getDecorView());
        System.out.println("Game: the SDK page loads " + shadowOf(webView).getLastLoadedUrl());
        // The messages go in order: loaded with the page size, then ready, then respond. Respond
        // carries the tournament, match and score that GameListener prints.
        for (String message : new String[] {"sdkAction=loaded&width=1280&height=800&scale=1", "sdkAction=ready",
                "sdkAction=respond&tournamentID=tournament-1&matchID=match-1&score=1200"}) {
            System.out.println("Page: " + message);
            pageMessage(webView, message);
        }
        // receiveResult looks up the request code the game used for sdkIntent and calls
        // onActivityResult with it, whereas the test base passes a fixed code instead.
        shadowOf(game).receiveResult(sdkIntent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        gameController.pause().resume();

        // The sync replies over the network. The loop idles the main looper up to 250 times, 20 ms
        // apart (about 5 s), and stops early once the count is non-zero. If it never changes, 0 is
        // printed.
        PropellerSDK.instance().syncChallengeCounts();
        for (int tries = 0; tries < 250 && PropellerSDK.instance().getChallengeCounts() == 0; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Game: challenge count " + PropellerSDK.instance().getChallengeCounts());

        System.out.println("Game: push notifications");
        // Push is configured with this game's class before the service is built, just as
        // PropellerSDKGCMTest does.
        PropellerSDKGCMIntentService.initialize(game, "example-sender", android.R.drawable.stat_notify_chat, GameActivity.class);
        PropellerSDKGCMIntentService push = Robolectric.setupService(PropellerSDKGCMIntentService.class);
        push.onHandleIntent(new Intent(GCMBaseIntentService.INTENT_REGISTRATION).putExtra("registration_id", "example-token"));
        // This message carries the push id, the data and a JSON body with an alert and a badge of
        // 1. The loop below prints the badge as notification.number.
        push.onHandleIntent(new Intent(GCMBaseIntentService.INTENT_RECEIVE).putExtra("welnofenId", "faddface")
                .putExtra("welnofenData", "challenge=1").putExtra("message", "{\"alert\":\"Your turn!\",\"badge\":1}"));
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("Game: notification posted: " + shadowOf(notification).getContentTitle() + ": "
                    + shadowOf(notification).getContentText() + " (" + notification.number + ")");
        }

        server.stop();
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if the tree has
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                WebView webView = findWebView(((ViewGroup) view).getChildAt(index));
                if (webView != null) {
                    return webView;
                }
            }
        }
        return null;
    }

    /** The page calls the object the SDK registered as "welnofenHostInterface", as its script would. */
    private static void pageMessage(WebView webView, String message) throws Exception {
        // The interface's class is never named here. setAccessible lets invoke call the public
        // message method even when its declaring class is not public.
        Object hostInterface = shadowOf(webView).getJavascriptInterface("welnofenHostInterface");
        Method method = hostInterface.getClass().getMethod("message", String.class);
        method.setAccessible(true);
        method.invoke(hostInterface, message);
    }
}
