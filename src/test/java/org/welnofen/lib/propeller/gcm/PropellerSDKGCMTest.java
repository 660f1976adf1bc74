/*
 * Drives the push path from start to finish: the GCM intent service gets registration and message
 * intents, and the tests check what shows up in the notification manager and in the parameters of
 * the next SDK launch. JUnit runs the base class's @Before first, so the game activity exists and
 * the SDK statics are cleared before setUpPush registers the sender, icon and game class and
 * builds the service. Tests call onHandleIntent directly, so each intent is handled at once on the
 * test thread. Notifications are read from Robolectric's shadow of the game's NotificationManager.
 */
package org.welnofen.lib.propeller.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.welnofen.lib.propeller.PropellerSDK;
import org.welnofen.lib.propeller.PropellerSDKTestBase;

public class PropellerSDKGCMTest extends PropellerSDKTestBase {
    /**
     * Its only job is to match: one test asserts that the posted notification's icon equals this
     * value.
     */
    private static final int ICON = android.R.drawable.stat_notify_chat;

    private PropellerSDKGCMIntentService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUpPush() {
        PropellerSDKGCMIntentService.initialize(game, "sender-1", ICON, GameActivity.class);
        // setupService creates the service and runs its onCreate. It is never started, so nothing
        // is queued, and only the direct onHandleIntent calls reach it.
        service = Robolectric.setupService(PropellerSDKGCMIntentService.class);
        notifications = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void registrationTokenGoesIntoLaunchesUntilUnregistered() {
        // The test expects the registration_id token to reach the next launch together with the
        // provider name "gcms".
        service.onHandleIntent(new Intent(GCMBaseIntentService.INTENT_REGISTRATION).putExtra("registration_id", "token-1"));
        PropellerSDK sdk = initialize(null);
        sdk.launch(listener);
        // startedSdkIntent consumes Robolectric's next started activity, so each launch has to be
        // read before the next launch, or the assertions would see an older intent.
        Bundle params = params(startedSdkIntent());
        assertEquals("gcms", params.getString("notificationProvider"));
        assertEquals("token-1", params.getString("notificationToken"));

        // An "unregistered" registration intent clears the token: after it, the next launch should
        // carry neither the provider nor the token.
        service.onHandleIntent(new Intent(GCMBaseIntentService.INTENT_REGISTRATION).putExtra("unregistered", "token-1"));
        sdk.launch(listener);
        params = params(startedSdkIntent());
        assertNull(params.getString("notificationProvider"));
        assertNull(params.getString("notificationToken"));
    }

    @Test
    public void sdkMessagePostsANotificationThatOpensTheGame() {
        // The message extra is JSON. Its alert becomes both the content text and the ticker, and
        // its badge becomes notification.number (3 here). With no customData the title is expected
        // to be "Propeller SDK Unity".
        service.onHandleIntent(message("faddface", "{\"alert\":\"Your turn\",\"badge\":3}").putExtra("welnofenData", "d=1&x"));

        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Your turn", shadowOf(notification).getContentText());
        assertEquals("Propeller SDK Unity", shadowOf(notification).getContentTitle());
        assertEquals("Your turn", notification.tickerText);
        assertEquals(3, notification.number);
        assertEquals(ICON, notification.icon);

        // getSavedIntent returns the intent inside the PendingIntent, so building
        // PropellerSDKGCMActivity from it plays a tap on the notification.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        PropellerSDKGCMActivity opened = Robolectric.buildActivity(PropellerSDKGCMActivity.class, tapped).setup().get();
        // This local game hides the field. It is the intent the GCM activity started, which should
        // name GameActivity and carry the push id and data.
        Intent game = shadowOf(opened).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("faddface", game.getStringExtra(PACKAGE + ".intent_extra_psdk_welnofen_id"));
        assertEquals("d=1&x", game.getStringExtra(PACKAGE + ".intent_extra_psdk_welnofen_data"));
        assertTrue(opened.isFinishing());

        // The push id and data should reach exactly one launch. The data is expected URL-encoded:
        // "d=1&x" becomes "d%3D1%26x". The second launch is expected to have no push id.
        PropellerSDK sdk = initialize(null);
        sdk.launch(listener);
        Bundle params = params(startedSdkIntent());
        assertEquals("faddface", params.getString("welnofenPushId"));
        assertEquals("d%3D1%26x", params.getString("welnofenPushData"));
        sdk.launch(listener);
        assertNull(params(startedSdkIntent()).getString("welnofenPushId"));
    }

    @Test
    public void customDataSetsTickerAndTitle() {
        // Keys in customData override the ticker and the title, while the alert still supplies the
        // text.
        service.onHandleIntent(message("faddface", "{\"alert\":\"Your turn\"}").putExtra("customData", "{\"ticker\":\"Tick\",\"title\":\"Duel\"}"));

        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Tick", notification.tickerText);
        assertEquals("Duel", shadowOf(notification).getContentTitle());
    }

    @Test
    public void foreignOrBrokenMessagesPostNothing() {
        // The intent is passed straight to handleGCMNotification, so no service is involved. Both
        // calls should return false: one for an id other than the expected one, one for a message
        // that is not valid JSON. A count of zero confirms that neither call posted a
        // notification.
        Intent launch = new Intent(game, PropellerSDKGCMActivity.class);
        assertFalse(PropellerSDK.handleGCMNotification(game, message("other", "{\"alert\":\"x\"}"), launch, ICON, null));
        assertFalse(PropellerSDK.handleGCMNotification(game, message("faddface", "{broken"), launch, ICON, null));
        assertEquals(0, notifications.size());
    }

    /**
     * Builds a receive intent with just the id and message extras that every message test needs;
     * callers add further extras to it.
     */
    private static Intent message(String welnofenId, String message) {
        return new Intent(GCMBaseIntentService.INTENT_RECEIVE).putExtra("welnofenId", welnofenId).putExtra("message", message);
    }
}
