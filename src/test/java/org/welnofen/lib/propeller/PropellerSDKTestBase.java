package org.welnofen.lib.propeller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.welnofen.platform.PlatformServer;

/**
 * Plays the game's part for the SDK's tests: a game activity that forwards its results to
 * PropellerSDK, a listener that records its callbacks, and a fresh platform stand-in per test.
 * The SDK's singletons outlive a test in Robolectric, so they are cleared before each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PropellerSDKTestBase {
    /**
     * Prefix of the SDK's intent extra names, used by params() here and by the push tests.
     */
    public static final String PACKAGE = "org.welnofen.propellersdkunity";

    protected PlatformServer server;
    protected ActivityController<GameActivity> gameController;
    protected GameActivity game;
    protected final RecordingListener listener = new RecordingListener();

    /**
     * The SDK sees its own activity's result and the game's return only through these two
     * forwards, so a test activity without them never completes a launch.
     */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            PropellerSDK.onActivityResult(this, requestCode, resultCode, data);
        }

        @Override
        protected void onResume() {
            super.onResume();
            PropellerSDK.onResume(this);
        }
    }

    /**
     * Keeps callback names in arrival order so tests can assert both which callbacks ran and in
     * what sequence.
     */
    public static class RecordingListener extends PropellerSDKListener {
        public final List<String> calls = new ArrayList<String>();
        public Bundle match;
        public String failure;

        @Override
        public void sdkCompletedWithExit() {
            calls.add("exit");
        }

        @Override
        public void sdkCompletedWithMatch(Bundle config) {
            calls.add("match");
            match = config;
        }

        @Override
        public void sdkFailed(String message, Bundle params) {
            calls.add("failed");
            failure = message;
        }

        /**
         * Each social callback only records its name and reports true to the SDK.
         */
        @Override
        public boolean sdkSocialLogin(android.content.Context context, boolean allowCache) {
            calls.add("socialLogin");
            return true;
        }

        @Override
        public boolean sdkSocialInvite(android.content.Context context, String subject, String longMessage, String shortMessage, String linkUrl) {
            calls.add("socialInvite");
            return true;
        }

        @Override
        public boolean sdkSocialShare(android.content.Context context, String subject, String longMessage, String shortMessage, String linkUrl) {
            calls.add("socialShare");
            return true;
        }
    }

    @Before
    public void setUpGame() throws Exception {
        // These names must match PropellerSDK's static fields exactly. A renamed field makes
        // getDeclaredField throw, and every test then fails in setup.
        clearStatics(PropellerSDK.class, "sInstance", "sEnvironment", "sNotificationToken", "sNotificationWelnofenId", "sNotificationWelnofenData");
        server = new PlatformServer();
        String url = server.getUrl();
        PropellerSDK.useDebugServers(url + "/sdk", url + "/api", url + "/tournament", url + "/challenge");

        gameController = Robolectric.buildActivity(GameActivity.class).setup();
        game = gameController.get();
        // The Android ID is fixed before PropellerSDK.onCreate so the SDK sees the same ID from
        // its first call in every test.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        PropellerSDK.onCreate(game);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Only for static, non-final object fields. An instance field throws NullPointerException, and
     * a primitive one throws IllegalArgumentException.
     */
    public static void clearStatics(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * auxData may be null, as launchSdk passes it.
     */
    protected PropellerSDK initialize(String auxData) {
        PropellerSDK.initialize("game-1", "secret-1", auxData);
        return PropellerSDK.instance();
    }

    /** Runs the main looper until the condition holds, for replies that come back from the network. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 tries of about 20 ms, roughly 10 s, without failing, so callers must
        // assert the outcome themselves.
        for (int tries = 0; tries < 500 && !condition.getAsBoolean(); tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs any tasks posted by the reply that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first analytics event the stand-in received whose field has the value, or null. */
    protected Map<String, String> awaitEvent(String field, String value) throws InterruptedException {
        await(() -> findEvent(field, value) != null);
        // Still null if the wait timed out.
        return findEvent(field, value);
    }

    private Map<String, String> findEvent(String field, String value) {
        for (Map<String, String> event : server.getAnalyticsEvents()) {
            // value must not be null, and events that lack the field are skipped.
            if (value.equals(event.get(field))) {
                return event;
            }
        }
        return null;
    }

    /** The intent of the SDK activity the game last started, or null. */
    protected Intent startedSdkIntent() {
        // Robolectric removes the intent from its queue, so a second call after one launch gives
        // null.
        return shadowOf(game).getNextStartedActivity();
    }

    protected static Bundle params(Intent intent) {
        return intent.getBundleExtra(PACKAGE + ".intent_extra_psdk_params");
    }

    /** Launches the SDK from the game and creates its activity from the started intent. */
    protected PropellerSDKActivity launchSdk() {
        initialize(null).launch(listener);
        return Robolectric.buildActivity(PropellerSDKActivity.class, startedSdkIntent()).setup().get();
    }

    protected static WebView webView() {
        // Taken from the resources singleton, not from the activity's view tree.
        return PropellerSDKResources.getInstance().getWebView();
    }

    /** Plays the page's part: a message to the object registered on the WebView. */
    protected static void page(String message) {
        ((PropellerSDKJSInterface) shadowOf(webView()).getJavascriptInterface("welnofenHostInterface")).message(message);
    }

    /** Hands the finished SDK activity's result to the game, which forwards it and resumes. */
    protected void returnToGame(PropellerSDKActivity sdk) {
        // The game forwards the result first and resumes afterwards, matching Android's order of
        // onActivityResult before onResume.
        game.onActivityResult(123456, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        gameController.pause().resume();
    }
}
