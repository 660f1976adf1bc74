/*
 * Launches a web-driven game activity and routes its result back to a host-supplied listener,
 * using a single instance plus static state. The static state is the chosen server environment,
 * the current host Activity, the push token and a pending notification payload, and it is shared
 * by the static and instance methods. An Activity must be recorded through onCreate,
 * onActivityResult or onResume before initialize. launch then fills a parameter Bundle with game,
 * device and screen data and starts PropellerSDKActivity for a result. The host forwards
 * onActivityResult, which stores the result, and onResume, which dispatches it to the listener.
 * Push notifications are filtered and posted here, user details and social login data persist in
 * two private SharedPreferences files, and challenge counts are fetched in the background and
 * broadcast locally when they change.
 */
package org.welnofen.lib.propeller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PropellerSDK {

    /**
     * Extra keys read from the incoming push notification Intent in handleGCMNotification.
     */
    private static final String NOTIFICATION_KEY_WELNOFEN_ID = "welnofenId";
    private static final String NOTIFICATION_KEY_WELNOFEN_DATA = "welnofenData";
    private static final String NOTIFICATION_KEY_MESSAGE = "message";
    private static final String NOTIFICATION_KEY_CUSTOM_DATA = "customData";

    /**
     * Suffixes appended to the package name to form the extra keys put on the notification's
     * launch Intent.
     */
    private static final String INTENT_EXTRA_PSDK_WELNOFEN_ID = ".intent_extra_psdk_welnofen_id";
    private static final String INTENT_EXTRA_PSDK_WELNOFEN_DATA = ".intent_extra_psdk_welnofen_data";

    /**
     * Suffixes of the two SharedPreferences file names, built as package name + ".psdk" + suffix;
     * the social login suffix is also the only key stored inside its file.
     */
    private static final String SHARED_PREFERENCES_QUALIFIER_USER_DETAILS = ".user_details";
    private static final String SHARED_PREFERENCES_QUALIFIER_SOCIAL_LOGIN = ".social_login";

    /**
     * Set once by whichever of useSandbox, useDebugServers or initialize runs first; later
     * attempts to change it only log a warning, and initialize falls back to PRODUCTION when
     * nothing was chosen.
     */
    private static PropellerSDKEnvironment sEnvironment;
    /**
     * The host Activity most recently passed to onCreate, onActivityResult or onResume; launch,
     * analytics and challenge count code start activities from it or post work to its UI thread.
     */
    private static Activity sActivity;
    /**
     * The single instance, null until initialize succeeds; instance() returns it, so callers must
     * null-check before initialize.
     */
    private static PropellerSDK sInstance;

    /**
     * Push token; while it is non-null, every launch adds it together with the provider name
     * "gcms".
     */
    private static String sNotificationToken = null;
    /**
     * Notification payload cached by handleGCMNotification when the app is not running;
     * addSDKParams sends it with the next launch and then clears both fields.
     */
    private static String sNotificationWelnofenId;
    private static String sNotificationWelnofenData;

    private String mGameId;
    private String mGameSecret;
    /**
     * Holds one of the PropellerSDKOrientation values, landscape by default, changed through
     * setOrientation and read at each launch.
     */
    private String mGameOrientation;
    /**
     * ANDROID_ID read in the constructor; sent as a launch parameter and as the analytics device
     * ID.
     */
    private String mDeviceId;
    private String mOSVersion;
    private String mPlatform;
    /**
     * Listener from the most recent launch call, replaced on each launch; every callback path
     * checks it for null and does nothing without one.
     */
    private PropellerSDKListener mListener;

    /**
     * Social providers and capabilities parsed from the auxData given to initialize; gates
     * socialLogin, socialInvite, socialShare and the HOST_LOGIN launch flag.
     */
    private PropellerSDKSocialProviderManager mSocialProviderManager;

    /**
     * Result Intent held between onActivityResult and onResume; while it is non-null a result is
     * waiting to be dispatched.
     */
    private Intent mResultData;

    /**
     * The running SDK activity, registered through setPropellerSDKActivity; the
     * sdkSocial*Completed methods forward to it and return false while it is null.
     */
    private static PropellerSDKActivity sPropellerSDKActivity;

    /**
     * Sum of the counts from the last successful challenge count reply; reset to zero when
     * updateUserDetails sees a null user ID.
     */
    private int mChallengeCount;

    /**
     * Selects the TEST environment only when none has been chosen yet; it must run before
     * initialize, because initialize otherwise fixes PRODUCTION and this call would then only
     * warn.
     */
    public static void useSandbox() {
        if (sEnvironment != null) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Attempting to use a Sandbox configuration on an already defined " + sEnvironment.value() + " environment");
        } else {
            sEnvironment = PropellerSDKEnvironment.TEST;
        }
    }

    @Deprecated
    public static void useTestServers() {
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "useTestServers() is deprecated, please use useSandbox() instead");
        // Delegates so the environment rules of useSandbox apply unchanged.
        useSandbox();
    }

    /**
     * Installs caller-supplied URLs as the DEBUG environment, reusing TEST's analytics ID.
     * setDebugEnvironment takes its URLs in the order online SDK, challenge, tournament, Welnofen,
     * which is not this method's parameter order, so match them by name when editing.
     */
    public static void useDebugServers(String onlineSdkUrl, String welnofenApiUrl, String tournamentApiUrl, String challengeApiUrl) {
        if (sEnvironment != null) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Attempting to use a Debug configuration on an already defined " + sEnvironment.value() + " environment");
        } else {
            PropellerSDKEnvironment.setDebugEnvironment(onlineSdkUrl, challengeApiUrl, tournamentApiUrl, welnofenApiUrl, PropellerSDKEnvironment.TEST.analyticsId());
            sEnvironment = PropellerSDKEnvironment.DEBUG;
        }
    }

    /**
     * Shorthand with no auxData, so no social providers are registered and every social action
     * reports false.
     */
    public static void initialize(String gameId, String gameSecret) {
        initialize(gameId, gameSecret, null);
    }

    /**
     * A second call only warns, so the first ID, secret and auxData stay in force. Each Assert
     * throws AssertionFailedError for an empty game ID or secret, or when no Activity has been
     * recorded yet. The environment is frozen at this point and passed to the constructor.
     */
    public static void initialize(String gameId, String gameSecret, String auxData) {
        if (PropellerSDK.instance() != null) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Attempting to re-initialize the Propeller SDK");
        } else {
            Assert.assertTrue("The game ID is undefined or the format is invalid", isValidGameId(gameId));
            Assert.assertTrue("The game secret is undefined or the format is invalid", isValidGameSecret(gameSecret));
            Assert.assertNotNull("Must call setActivity() first", sActivity);

            // Defaulting here means a later useSandbox or useDebugServers call only logs a
            // warning.
            if (sEnvironment == null) {
                sEnvironment = PropellerSDKEnvironment.PRODUCTION;
            }

            sInstance = new PropellerSDK(gameId, gameSecret, sEnvironment, auxData);
        }
    }

    public static PropellerSDK instance() {
        return sInstance;
    }

    /**
     * Checks that each of the four environment URLs parses, records device identity, configures
     * WelnofenAPI, restores the saved user from preferences and sends an "App run" event. It reads
     * sActivity directly, which initialize has asserted is set.
     */
    private PropellerSDK(String gameId, String gameSecret, PropellerSDKEnvironment environment, String auxData) {
        Assert.assertNotNull("The SDK environment is undefined", environment);
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "PropellerSDK initializing with params "
                        + gameId + ", "
                        + environment.onlineSdkUrl() + ", "
                        + environment.welnofenApiUrl() + ", "
                        + environment.tournamentApiUrl() + ", "
                        + environment.challengeApiUrl() + ", "
                        + environment.analyticsId()
        );
        // A failed Assert throws out of the constructor, so sInstance stays null and initialize
        // can be retried.
        Assert.assertTrue("The online SDK server URL is undefined or the format is invalid", isValidUrl(environment.onlineSdkUrl()));
        Assert.assertTrue("The Welnofen API server URL is undefined or the format is invalid", isValidUrl(environment.welnofenApiUrl()));
        Assert.assertTrue("The Tournament API server URL is undefined or the format is invalid", isValidUrl(environment.tournamentApiUrl()));
        Assert.assertTrue("The Challenge API server URL is undefined or the format is invalid", isValidUrl(environment.challengeApiUrl()));

        mGameId = gameId;
        mGameSecret = gameSecret;

        mGameOrientation = PropellerSDKOrientation.LANDSCAPE.value();

        mDeviceId = Settings.Secure.getString(sActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The API level is reported as a string such as "level 21"; the same string goes to
        // analytics and to each launch.
        mOSVersion = "level " + Build.VERSION.SDK_INT;
        mPlatform = Build.MODEL;

        mChallengeCount = 0;

        // A parse failure still yields a manager, possibly empty, so the social checks later never
        // meet a null manager.
        mSocialProviderManager = PropellerSDK.parseSocialProviderManager(auxData);

        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "PropellerSDK Initialize starting Welnofen API");
        // WelnofenAPI must be initialised here because instance() is used on the following lines.
        WelnofenAPI.init(gameId, gameSecret, environment);
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "PropellerSDK Initialize setup Analytics");
        WelnofenAPI.instance().setAnalyticsID(environment.analyticsId(), mDeviceId, "Android", mOSVersion, "3.0", mPlatform);

        // With a non-null Activity this Bundle is never null; on a first run it is empty, so every
        // getString below returns null and a null user is set.
        Bundle userDetails = PropellerSDK.loadUserDetails(sActivity);
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "PropellerSDK Initialize setting User (" +  userDetails.getString("userID") + ")");
        WelnofenAPI.instance().setUser(userDetails.getString("userID"),
                                      userDetails.getString("userToken"),
                                      userDetails.getString("userType"),
                                      userDetails.getString("userAnalID"));
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "PropellerSDK sending analytics");
        // The instance is fully set up before the first analytics event uses WelnofenAPI.
        sendAnalytics("App run", null, null);
    }

    /**
     * Only emptiness is checked; any non-empty string is accepted as an ID or secret.
     */
    private static boolean isValidGameId(String gameId) {
        return !TextUtils.isEmpty(gameId);
    }

    private static boolean isValidGameSecret(String gameSecret) {
        return !TextUtils.isEmpty(gameSecret);
    }

    private static boolean isValidGameOrientation(String gameOrientation) {
        return PropellerSDKOrientation.findByValue(gameOrientation) != null;
    }

    /**
     * Accepts any non-empty string that java.net.URI can parse, relative ones included: "abc"
     * passes, while "a b" fails because of the space.
     */
    private static boolean isValidUrl(String sdkUrl) {
        boolean valid = false;

        if (!TextUtils.isEmpty(sdkUrl)) {
            try {
                new URI(sdkUrl);
                valid = true;
            } catch (URISyntaxException e) {
                // Nothing; simply return invalid
            }
        }

        return valid;
    }

    private static boolean isValidTournamentId(String tournamentId) {
        return !TextUtils.isEmpty(tournamentId);
    }

    private static boolean isValidMatchId(String matchId) {
        return !TextUtils.isEmpty(matchId);
    }

    private static boolean isValidScore(Long score) {
        return score != null;
    }

    /**
     * The Bundle must contain the tournament ID, match ID and score keys, and both IDs must be
     * non-empty strings; the score value is read with getLong.
     */
    private static boolean isValidMatchResult(Bundle matchResult) {
        return ((matchResult != null)
                && matchResult.containsKey(PropellerSDKParam.TOURNAMENT_ID.value())
                && matchResult.containsKey(PropellerSDKParam.MATCH_ID.value())
                && matchResult.containsKey(PropellerSDKParam.SCORE.value())
                && isValidTournamentId(matchResult.getString(PropellerSDKParam.TOURNAMENT_ID.value()))
                && isValidMatchId(matchResult.getString(PropellerSDKParam.MATCH_ID.value()))
                && isValidScore(matchResult.getLong(PropellerSDKParam.SCORE.value())));
    }

    /**
     * Asserts the value matches a known orientation; the change takes effect on the next launch,
     * when addSDKParams reads it.
     */
    public void setOrientation(String orientation) {
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "setOrientation to " + orientation);
        Assert.assertTrue("The gameOrientation format is invalid", isValidGameOrientation(orientation));
        mGameOrientation = orientation;
    }

    /**
     * Private, so the Activity can only be recorded through onCreate, onActivityResult and
     * onResume.
     */
    private static void setActivity(Activity activity) {
        Assert.assertNotNull("The Activity set for the SDK is null", activity);
        sActivity = activity;
    }

    static void setPropellerSDKActivity(PropellerSDKActivity propellerSDKActivity) {
        sPropellerSDKActivity = propellerSDKActivity;
    }

    public static void setNotificationToken(String notificationToken) {
        // Cache the notification token; it is used for subsequent launches of the SDK
        sNotificationToken = notificationToken;
    }

    /**
     * Returns true whenever data parses with non-null "provider" and "email", even if nothing is
     * written. Data is written only when there is no valid cached copy or the provider or email
     * differs from it, and saved user details are cleared before writing. Example: cached
     * {"provider":"p","email":"a"} and new {"provider":"p","email":"b"} differ on email, so
     * details are cleared and the new string stored. It returns false for a null context, invalid
     * data or a key that cannot be read.
     */
    public static boolean setSocialLoginData(Context context, String data) {
        boolean result = false;

        if (context != null) {
            JSONObject dataJSON = parseSocialLoginData(data);

            if (dataJSON != null) {
                JSONObject cachedDataJSON = parseSocialLoginData(loadSocialLoginData(context));
                boolean storeSocialLoginData = false;

                if (cachedDataJSON != null) {
                    try {
                        // Only provider and email decide whether the data changed; other keys may
                        // differ without causing a write.
                        for (String key : new String[] {"provider", "email"}) {
                            String dataValue = dataJSON.getString(key);
                            String cachedDataValue = cachedDataJSON.getString(key);

                            if (!dataValue.equals(cachedDataValue)) {
                                storeSocialLoginData = true;
                                break;
                            }
                        }
                    } catch (JSONException jsonException) {
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, jsonException, "Problem validating social login data");
                        return false;
                    }
                } else {
                    storeSocialLoginData = true;
                }

                // Only update the stored data when different from before and always clear user details when updating the data
                if (storeSocialLoginData) {
                    Bundle userDetails = loadUserDetails(context);

                    // Clearing is skipped when nothing is saved, which avoids an empty commit.
                    if (!((userDetails == null) || userDetails.isEmpty())) {
                        storeUserDetails(context, new Bundle());
                    }

                    storeSocialLoginData(context, data);
                }

                result = true;
            }
        }

        return result;
    }

    public int getChallengeCounts(){
        return this.mChallengeCount;
    }

    /**
     * Returns false only for a null action; otherwise it merges SDK parameters into params,
     * changing the caller's Bundle, records the listener and starts PropellerSDKActivity for a
     * result. The request code 123456 must match the one onActivityResult checks. The action is
     * passed by its ordinal, so the receiving side depends on the enum order staying the same.
     */
    public boolean launch(PropellerSDKAction action, Bundle params, PropellerSDKListener listener) {
        boolean launched = false;

        if (action != null) {
            if (params == null) {
                // Not all launches provide additional parameters beyond the SDK ones so create them on-the-fly if needed
                params = new Bundle();
            }

            // Set before the launch so that callbacks from the new activity reach this listener; a
            // null listener is allowed and silences them.
            mListener = listener;

            addSDKParams(action, params);

            // Intent extra keys are prefixed with the package name
            String packageName = sActivity.getApplicationContext().getPackageName();
            Intent intent = new Intent(sActivity, PropellerSDKActivity.class);
            // The online SDK URL comes from the static environment, which initialize has fixed.
            intent.putExtra(packageName + PropellerSDKActivity.INTENT_EXTRA_PSDK_URL, Uri.parse(sEnvironment.onlineSdkUrl()));
            intent.putExtra(packageName + PropellerSDKActivity.INTENT_EXTRA_PSDK_PARAMS, params);
            intent.putExtra(packageName + PropellerSDKActivity.INTENT_EXTRA_PSDK_LAUNCH_ACTION, action.ordinal());
            intent.putExtra(packageName + PropellerSDKActivity.INTENT_EXTRA_PSDK_VOLUME_CONTROL_STREAM, sActivity.getVolumeControlStream());

            sActivity.startActivityForResult(intent, 123456);
            launched = true;
        }

        return launched;
    }

    /**
     * The analytics event is sent before the launch, and it is sent even if the launch is not
     * started.
     */
    public boolean launch(PropellerSDKListener listener) {
        sendAnalytics("Launch", null, null);
        return launch(PropellerSDKAction.LAUNCH, null, listener);
    }

    /**
     * The analytics event is sent even when the tournament ID is empty and nothing is launched; in
     * that case false is returned.
     */
    public boolean launchWithTournament(String tournamentId, PropellerSDKListener listener) {
        sendAnalytics("Launch with tournament", tournamentId, null);
        boolean launched = false;

        if (isValidTournamentId(tournamentId)) {
            Bundle bundle = new Bundle();
            bundle.putString(PropellerSDKParam.TOURNAMENT_ID.value(), tournamentId);
            launched = launch(PropellerSDKAction.TOURNAMENT, bundle, listener);
        }

        return launched;
    }

    /**
     * IDs are read for analytics before validation and tolerate a null Bundle. A valid match
     * result Bundle itself becomes the launch params, so the SDK keys are written into the
     * caller's Bundle.
     */
    public boolean launchWithMatchResult(Bundle matchResult, PropellerSDKListener listener) {
        String tournamentId = (matchResult == null) ? null : matchResult.getString(PropellerSDKParam.TOURNAMENT_ID.value());
        String matchId = (matchResult == null) ? null : matchResult.getString(PropellerSDKParam.MATCH_ID.value());

        sendAnalytics("Launch with result", tournamentId, matchId);
        return !isValidMatchResult(matchResult) ? false : launch(PropellerSDKAction.RESULT, matchResult, listener);
    }

    /**
     * Writes the fixed SDK parameters into params, overwriting any same-named keys the caller
     * supplied. Screen width, height and density are read from the host Activity at launch time,
     * so a rotation between launches changes the reported dimensions.
     */
    private void addSDKParams(PropellerSDKAction action, Bundle params) {
        params.putString(PropellerSDKParam.LAUNCHER_VERSION.value(), "3.0");
        params.putString(PropellerSDKParam.SDK_ACTION.value(), action.value());
        params.putString(PropellerSDKParam.GAME_ID.value(), mGameId);
        params.putString(PropellerSDKParam.GAME_SECRET.value(), mGameSecret);
        params.putString(PropellerSDKParam.ORIENTATION.value(), mGameOrientation);
        params.putString(PropellerSDKParam.DEVICE_ID.value(), mDeviceId);
        params.putString(PropellerSDKParam.OS_TYPE.value(), "Android");
        params.putString(PropellerSDKParam.OS_VERSION.value(), mOSVersion);
        params.putString(PropellerSDKParam.PLATFORM_VERSION.value(), mPlatform);

        // The token is added only once setNotificationToken has given a non-null value.
        if (sNotificationToken != null) {
            params.putString(PropellerSDKParam.NOTIFICATION_PROVIDER.value(), "gcms");
            params.putString(PropellerSDKParam.NOTIFICATION_TOKEN.value(), sNotificationToken);
        }

        // Pass along the payload of a pending notification only once
        if (!TextUtils.isEmpty(sNotificationWelnofenId) && !TextUtils.isEmpty(sNotificationWelnofenData)) {
            try {
                // Both values are URL-encoded as UTF-8 before being placed in the Bundle; an
                // encoding failure only omits these two keys.
                String notificationId = URLEncoder.encode(sNotificationWelnofenId, "UTF-8");
                String notificationData = URLEncoder.encode(sNotificationWelnofenData, "UTF-8");
                params.putString(PropellerSDKParam.NOTIFICATION_ID.value(), notificationId);
                params.putString(PropellerSDKParam.NOTIFICATION_DATA.value(), notificationData);
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, unsupportedEncodingException, "Problem adding the notification payload parameters");
            }

            // Cleared even when encoding failed, so a payload is offered to at most one launch.
            sNotificationWelnofenId = null;
            sNotificationWelnofenData = null;
        }

        Resources resources = sActivity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        params.putString(PropellerSDKParam.SCREEN_DIMENSION_1.value(), Integer.toString(displayMetrics.widthPixels));
        params.putString(PropellerSDKParam.SCREEN_DIMENSION_2.value(), Integer.toString(displayMetrics.heightPixels));
        params.putString(PropellerSDKParam.SCREEN_DENSITY.value(), Float.toString(displayMetrics.density));

        // The DEVELOPMENT flag is added only when debug mode is enabled; otherwise the key is
        // absent rather than "0".
        if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.DEFAULT)) {
            params.putString(PropellerSDKParam.DEVELOPMENT.value(), "1");
        }

        // "1" when the social provider manager reports the login capability, otherwise "0".
        params.putString(PropellerSDKParam.HOST_LOGIN.value(),
                mSocialProviderManager.hasCapabilities(new String[] {PropellerSDKSocialAction.LOGIN.value()}) ? "1" : "0");
    }

    /**
     * Each completion forwarder returns false while no SDK activity is registered; otherwise the
     * activity's own answer is returned.
     */
    public boolean sdkSocialLoginCompleted(String data) {
        return (sPropellerSDKActivity == null) ? false : sPropellerSDKActivity.sdkSocialLoginCompleted(data);
    }

    public boolean sdkSocialInviteCompleted() {
        return (sPropellerSDKActivity == null) ? false : sPropellerSDKActivity.sdkSocialInviteCompleted();
    }

    public boolean sdkSocialShareCompleted() {
        return (sPropellerSDKActivity == null) ? false : sPropellerSDKActivity.sdkSocialShareCompleted();
    }

    /**
     * Records the Activity, clears posted notifications through PropellerSDKUtil and logs the SDK
     * version.
     */
    public static void onCreate(Activity activity) {
        setActivity(activity);

        PropellerSDKUtil.clearNotifications(activity);
        PropellerSDKUtil.logSDKVersion(activity);
    }

    /**
     * Records the Activity, then accepts a result only after initialize, only for request code
     * 123456 and only when it is not RESULT_CANCELED; a cancelled result is dropped silently. A
     * null Intent is reported as a failure at once. Otherwise the Intent is stored, and the
     * listener is called later from onResume.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        setActivity(activity);

        PropellerSDK sdk = PropellerSDK.instance();

        if ((sdk != null) && requestCode == 123456 && resultCode != Activity.RESULT_CANCELED) {
            if (data == null) {
                sdk.reportSdkFailed(activity, "Missing or undefined expected Intent");
            } else {
                // Defer handling until the Activity is resumed
                sdk.mResultData = data;
            }
        }
    }

    /**
     * Takes any stored result exactly once and routes it by state. The field is cleared before
     * dispatch, so a later resume cannot repeat the callbacks even if handling fails. States other
     * than SUCCESS and FAILED match no case and are ignored.
     */
    public static void onResume(Activity activity) {
        PropellerSDK.setActivity(activity);

        PropellerSDK sdk = PropellerSDK.instance();

        if ((sdk != null) && (sdk.mResultData != null)) {
            Intent resultData = sdk.mResultData;
            sdk.mResultData = null;

            // Intent extra keys are prefixed with the package name
            String packageName = activity.getApplicationContext().getPackageName();
            String resultKey = packageName + PropellerSDKActivity.INTENT_EXTRA_PSDK_RESULT;
            // The result is a Parcelable stored under the package-prefixed key, matching the
            // prefix launch uses for its own extras.
            PropellerSDKResult result = resultData.getParcelableExtra(resultKey);

            if (result == null) {
                sdk.reportSdkFailed(activity, "Missing or undefined Intent extra " + resultKey);
            } else {
                PropellerSDKResult.State resultState = result.getState();

                if (resultState == null) {
                    sdk.reportSdkFailed(activity, "Result state is not set");
                } else {
                    switch (resultState) {
                        case SUCCESS:
                            sdk.handleActivityResultSuccess(activity, result);
                            break;
                        case FAILED:
                            sdk.handleActivityResultFailed(activity, result);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns false for missing arguments, a foreign or absent welnofenId, bad message or custom
     * JSON, or a failed post.
     */
    public static boolean handleGCMNotification(Context context, Intent intent, Intent launchIntent, int iconResourceId, Bitmap largeIcon) {
        // The return value tells the caller whether this SDK took the notification; false leaves
        // it for the caller to handle.
        boolean result = false;

        if ((context == null) || (intent == null)) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Notification message handler arguments are missing or invalid");
        } else {
            String welnofenId = intent.getStringExtra(NOTIFICATION_KEY_WELNOFEN_ID);

            // An Intent without a welnofenId returns false and logs nothing.
            if (welnofenId != null) {
                result = true;

                // A present welnofenId that is not this exact value means the notification is not
                // for this SDK, and false is returned so the caller can handle it.
                if (!welnofenId.equals("faddface")) {
                    // This isn't ours
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Notification ID is missing or invalid");
                    result = false;
                } else {
                    // When isApplicationRunning reports the app running, nothing is cached or
                    // posted and true is returned; in push debug mode the extras are logged.
                    if (PropellerSDKUtil.isApplicationRunning(context, true)) {
                        if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.PUSH_NOTIFICATIONS)) {
                            String message = "Push Notification: ";
                            // getExtras is non-null here because the welnofenId extra was just
                            // read from it.
                            message += intent.getExtras().toString();
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, message);
                        }
                    } else {
                        // The payload is cached before the message is checked, so it is kept for
                        // the next launch even when posting fails below.
                        String welnofenData = intent.getStringExtra(NOTIFICATION_KEY_WELNOFEN_DATA);
                        // Cached each time the notification Intent is received; passed along on the next launch
                        PropellerSDK.sNotificationWelnofenId = welnofenId;
                        PropellerSDK.sNotificationWelnofenData = welnofenData;

                        // Retrieve the contents of the service Intent
                        String messageData = intent.getStringExtra(NOTIFICATION_KEY_MESSAGE);
                        // An empty or missing message returns false with a warning.
                        result = !TextUtils.isEmpty(messageData);

                        if (!result) {
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Notification message content is missing or invalid");
                        } else {
                            JSONObject messageDataJSON;

                            try {
                                messageDataJSON = new JSONObject(messageData);
                            } catch (JSONException jsonException) {
                                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, jsonException, "Problem parsing the notification message");
                                return false;
                            }

                            String ticker = null;
                            String contentTitle = null;
                            // "alert" supplies the body text and "badge" the notification number,
                            // defaulting to null and 0.
                            String contentText = messageDataJSON.optString("alert", null);
                            int contentNumber = messageDataJSON.optInt("badge", 0);
                            String customData = intent.getStringExtra(NOTIFICATION_KEY_CUSTOM_DATA);

                            // Custom data can override the ticker and title; malformed custom data
                            // makes the method return false without posting anything.
                            if (!TextUtils.isEmpty(customData)) {
                                JSONObject customDataJSON;

                                try {
                                    customDataJSON = new JSONObject(customData);
                                } catch (JSONException jsonException) {
                                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, jsonException, "Problem parsing the notification custom data");
                                    return false;
                                }

                                // optString keeps the null fallback when the key is absent, so the
                                // defaults below still apply.
                                ticker = customDataJSON.optString("ticker", ticker);
                                contentTitle = customDataJSON.optString("title", contentTitle);
                            }

                            // The ticker falls back to the alert text and the title to the
                            // application label, so a message with only "alert" still gets a
                            // ticker and title.
                            if (ticker == null) {
                                ticker = contentText;
                            }

                            if (contentTitle == null) {
                                try {
                                    PackageManager packageManager = context.getPackageManager();
                                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                                    // If the label lookup fails, the title stays null and the
                                    // notification is still posted.
                                    contentTitle = (String) packageManager.getApplicationLabel(applicationInfo);
                                } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, nameNotFoundException, "Problem retrieving application name for the notification");
                                }
                            }

                            // The caller's extras are copied, extended with the welnofenId and,
                            // when present, the payload under package-prefixed keys, and then put
                            // back. FLAG_ACTIVITY_NEW_TASK lets the Intent start an Activity from
                            // outside an Activity context.
                            if (launchIntent != null) {
                                Bundle bundle = launchIntent.getExtras();

                                if (bundle == null) {
                                    bundle = new Bundle();
                                }

                                String packageName = context.getPackageName();
                                bundle.putString(packageName + INTENT_EXTRA_PSDK_WELNOFEN_ID, welnofenId);

                                if (!TextUtils.isEmpty(welnofenData)) {
                                    bundle.putString(packageName + INTENT_EXTRA_PSDK_WELNOFEN_DATA, welnofenData);
                                }

                                launchIntent.putExtras(bundle);

                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }

                            // Also runs with a null launchIntent; PropellerSDKUtil's result
                            // becomes the return value.
                            result = PropellerSDKUtil.postNotification(context, launchIntent, iconResourceId, ticker, largeIcon, contentTitle, contentText, contentNumber);

                            if (!result) {
                                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Problem posting the notification message");
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public static boolean handleRemoteNotification(Bundle data, boolean newLaunch) {
        return false;
    }

    /**
     * Expects auxData such as {"social":[{"provider":"p","cap":["a","b"]}]}. A missing provider
     * becomes null, a missing "cap" gives an empty set, and null capability entries are skipped. A
     * JSON error stops parsing but keeps the providers already added; if the second entry is not
     * an object, the first stays registered.
     */
    private static PropellerSDKSocialProviderManager parseSocialProviderManager(String auxData) {
        PropellerSDKSocialProviderManager socialProviderManager = new PropellerSDKSocialProviderManager();

        if (!TextUtils.isEmpty(auxData)) {
            try {
                JSONObject auxDataJSON = new JSONObject(auxData);

                if (!auxDataJSON.isNull("social")) {
                    JSONArray providersJSON = auxDataJSON.getJSONArray("social");
                    int numProviders = providersJSON.length();

                    for (int providerIndex = 0; providerIndex < numProviders; ++providerIndex) {
                        JSONObject providerJSON = providersJSON.getJSONObject(providerIndex);
                        String provider = providerJSON.isNull("provider") ? null
                                : providerJSON.getString("provider");
                        JSONArray capabilitiesJSON = providerJSON.isNull("cap") ? new JSONArray()
                                : providerJSON.getJSONArray("cap");
                        Set<String> capabilities = new HashSet<String>();

                        int numCapabilities = capabilitiesJSON.length();

                        for (int capabilityIndex = 0; capabilityIndex < numCapabilities; ++capabilityIndex) {
                            String capability = capabilitiesJSON.isNull(capabilityIndex) ? null
                                    : capabilitiesJSON.getString(capabilityIndex);

                            if (capability != null) {
                                capabilities.add(capability);
                            }
                        }

                        socialProviderManager.add(provider, capabilities);
                    }
                }
            } catch (JSONException jsonException) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, jsonException, "Problem parsing social provider data");
            }
        }

        return socialProviderManager;
    }

    /**
     * Returns the parsed object only for non-empty JSON whose "provider" and "email" are both
     * present and non-null; extra keys are kept. Empty input, malformed JSON or a missing key
     * gives null with a warning.
     */
    private static JSONObject parseSocialLoginData(String data) {
        JSONObject object;

        if (TextUtils.isEmpty(data)) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Social login data is undefined");
            object = null;
        } else {
            try {
                object = new JSONObject(data);

                for (String parameter : new String[] {"provider", "email"}) {
                    if (object.isNull(parameter)) {
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Missing expected required parameter " + parameter);
                        return null;
                    }
                }
            } catch (JSONException ignore) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Problem validating the social login data");
                object = null;
            }
        }

        return object;
    }

    /**
     * Returns the raw string saved by storeSocialLoginData, or null for a null context or an empty
     * file; the caller does any validation.
     */
    static String loadSocialLoginData(Context context) {
        String socialLoginData = null;

        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            String name = applicationContext.getPackageName();
            name += ".psdk";
            name += SHARED_PREFERENCES_QUALIFIER_SOCIAL_LOGIN;
            SharedPreferences settings = applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            socialLoginData = settings.getString(SHARED_PREFERENCES_QUALIFIER_SOCIAL_LOGIN, null);
        }

        return socialLoginData;
    }

    /**
     * An empty string clears the file, and a non-empty string is written only if
     * parseSocialLoginData accepts it. The result is commit()'s, and false for null input or
     * invalid data. Example: "" clears and returns true when the commit succeeds; "{}" lacks
     * provider and email, so nothing is written and false is returned.
     */
    static boolean storeSocialLoginData(Context context, String data) {
        boolean stored = false;

        if ((context != null) && (data != null)) {
            Context applicationContext = context.getApplicationContext();
            boolean store = (data.length() > 0);
            boolean valid = (store && (parseSocialLoginData(data) != null));

            if (!store || valid) {
                String name = applicationContext.getPackageName();
                name += ".psdk";
                name += SHARED_PREFERENCES_QUALIFIER_SOCIAL_LOGIN;
                SharedPreferences settings = applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
                SharedPreferences.Editor settingsEditor = settings.edit();

                if (store) {
                    settingsEditor.putString(SHARED_PREFERENCES_QUALIFIER_SOCIAL_LOGIN, data);
                } else {
                    settingsEditor.clear();
                }

                stored = settingsEditor.commit();
            }
        }

        return stored;
    }

    /**
     * Copies each stored string into a new Bundle and skips null keys and values; storeUserDetails
     * only ever writes strings. It returns null only for a null context, and an empty Bundle when
     * nothing is saved.
     */
    static Bundle loadUserDetails(Context context) {
        Bundle userDetails = null;

        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            String name = applicationContext.getPackageName();
            name += ".psdk";
            name += SHARED_PREFERENCES_QUALIFIER_USER_DETAILS;
            SharedPreferences settings = applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            Map<String, ?> valueMap = settings.getAll();
            userDetails = new Bundle();

            for (String key : valueMap.keySet()) {
                if (key != null) {
                    String value = settings.getString(key, null);

                    if (value != null) {
                        userDetails.putString(key, value);
                    }
                }
            }
        }

        return userDetails;
    }

    /**
     * An empty Bundle clears all saved details, which is how setSocialLoginData drops the previous
     * user. Otherwise the Bundle is merged: string values are written, keys whose getString is
     * null are removed, and unmentioned keys stay. Example: saved {userID:"a", userToken:"t"} and
     * Bundle {userToken:null} leave only userID "a".
     */
    static boolean storeUserDetails(Context context, Bundle userDetails) {
        boolean stored = false;

        if ((context != null) && (userDetails != null)) {
            Context applicationContext = context.getApplicationContext();
            String name = applicationContext.getPackageName();
            name += ".psdk";
            name += SHARED_PREFERENCES_QUALIFIER_USER_DETAILS;
            SharedPreferences settings = applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor settingsEditor = settings.edit();

            if (userDetails.isEmpty()) {
                settingsEditor.clear();
            } else {
                for (String key : userDetails.keySet()) {
                    if (key != null) {
                        String value = userDetails.getString(key);

                        if (value == null) {
                            settingsEditor.remove(key);
                        } else {
                            settingsEditor.putString(key, value);
                        }
                    }
                }
            }

            stored = settingsEditor.commit();
        }

        return stored;
    }

    /**
     * The user is set in WelnofenAPI before the details are saved, so it changes even when the save
     * fails.
     */
    boolean updateUserDetails(Context context, Bundle userDetails) {
        boolean stored = false;

        // Reads the four user keys; a missing key gives null, which is passed to setUser as is.
        if ((context != null) && (userDetails != null)) {
            String uid = userDetails.getString("userID");
            String utoken = userDetails.getString("userToken");
            String userAnalID = userDetails.getString("userAnalID");
            String userType = userDetails.getString("userType");
            WelnofenAPI.instance().setUser(uid, utoken, userType, userAnalID);
            // A null userID is treated as a logout.
            if (uid == null) {
                // reset the challengeCount to 0 when we LOGOUT
                this.mChallengeCount = 0;
            }

            // Goes through storeUserDetails, so an empty Bundle clears everything and null values
            // remove their keys.
            stored = storeUserDetails(context, userDetails);
        }

        return stored;
    }

    /**
     * Returns false unless the login capability is registered and a listener is set; otherwise the
     * listener's answer is returned.
     */
    boolean socialLogin(Context context, boolean allowCache) {
        return (mSocialProviderManager.hasCapabilities(new String[] {PropellerSDKSocialAction.LOGIN.value()}) && (mListener != null)) ? mListener.sdkSocialLogin(context, allowCache)
                : false;
    }

    /**
     * Same gating as socialLogin, for the invite capability; the arguments pass through unchanged.
     */
    boolean socialInvite(Context context, String subject, String longMessage, String shortMessage, String linkUrl) {
        return (mSocialProviderManager.hasCapabilities(new String[] {PropellerSDKSocialAction.INVITE.value()}) && (mListener != null)) ? mListener.sdkSocialInvite(context, subject, longMessage, shortMessage,
                linkUrl) : false;
    }

    /**
     * Same gating as socialLogin, for the share capability.
     */
    boolean socialShare(Context context, String subject, String longMessage, String shortMessage, String linkUrl) {
        return (mSocialProviderManager.hasCapabilities(new String[] {PropellerSDKSocialAction.SHARE.value()}) && (mListener != null)) ? mListener.sdkSocialShare(context, subject, longMessage, shortMessage,
                linkUrl) : false;
    }

    /**
     * Forwards to the listener's matching lifecycle callback; like the forwarders below, it does
     * nothing without a listener.
     */
    void sdkOnCreate(Context context, Bundle savedInstanceState) {
        if (mListener != null) {
            mListener.sdkOnCreate(context, savedInstanceState);
        }
    }

    void sdkOnRestart(Context context) {
        if (mListener != null) {
            mListener.sdkOnRestart(context);
        }
    }

    void sdkOnStart(Context context) {
        if (mListener != null) {
            mListener.sdkOnStart(context);
        }
    }

    void sdkOnRestoreInstanceState(Context context, Bundle savedInstanceState) {
        if (mListener != null) {
            mListener.sdkOnRestoreInstanceState(context, savedInstanceState);
        }
    }

    void sdkOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (mListener != null) {
            mListener.sdkOnActivityResult(context, requestCode, resultCode, data);
        }
    }

    void sdkOnResume(Context context) {
        if (mListener != null) {
            mListener.sdkOnResume(context);
        }
    }

    void sdkOnPause(Context context) {
        if (mListener != null) {
            mListener.sdkOnPause(context);
        }
    }

    void sdkOnSaveInstanceState(Context context, Bundle outState) {
        if (mListener != null) {
            mListener.sdkOnSaveInstanceState(context, outState);
        }
    }

    void sdkOnStop(Context context) {
        if (mListener != null) {
            mListener.sdkOnStop(context);
        }
    }

    void sdkOnDestroy(Context context) {
        if (mListener != null) {
            mListener.sdkOnDestroy(context);
        }
    }

    /**
     * A back press is reported to the listener as a completed exit, like the DISMISS and LOGOUT
     * results.
     */
    void sdkOnBackPressed(Context context) {
        handleSdkCompletedWithExit(context);
    }

    /**
     * Returns the static environment, which is non-null for any constructed instance.
     */
    PropellerSDKEnvironment getEnvironment() {
        return sEnvironment;
    }

    /**
     * Reads the action string under the SDK_ACTION key and maps it to the enum. Empty data, a
     * missing value or an unknown value each report a failure and return null. On success the key
     * is removed from the Bundle, so later handlers see only the payload.
     */
    private PropellerSDKAction getResultAction(Context context, Bundle resultData) {
        PropellerSDKAction resultAction;

        if ((resultData == null) || resultData.isEmpty()) {
            reportSdkFailed(context, "Missing expected result data");
            resultAction = null;
        } else {
            String key = PropellerSDKParam.SDK_ACTION.value();
            String value = resultData.getString(key);

            if (TextUtils.isEmpty(value)) {
                reportSdkFailed(context, "Missing expected result data type " + key);
                resultAction = null;
            } else {
                resultAction = PropellerSDKAction.findByValue(value);

                if (resultAction == null) {
                    reportSdkFailed(context, "Invalid or unhandled result data action");
                    resultAction = null;
                } else {
                    resultData.remove(key);
                }
            }
        }

        return resultAction;
    }

    /**
     * LOGOUT and DISMISS both end as an exit, and RESPOND hands the remaining data to the listener
     * as the match result. Any other action is reported as a failure.
     */
    private void handleActivityResultSuccess(Context context, PropellerSDKResult result) {
        Bundle resultData = result.getData();
        PropellerSDKAction resultAction = getResultAction(context, resultData);

        if (resultAction != null) {
            switch (resultAction) {
                case LOGOUT:
                    /* Fall through */
                case DISMISS:
                    handleSdkCompletedWithExit(context);
                    break;
                case RESPOND:
                    handleSdkCompletedWithMatch(context, resultData);
                    break;
                default:
                    reportSdkFailed(context, "Invalid or unhandled success result (" + resultAction.name() + ")");
                    break;
            }
        }
    }

    /**
     * A failed result without data goes straight to the listener. A failed result with data must
     * carry the FAILED action, and any other action is reported as unhandled.
     */
    private void handleActivityResultFailed(Context context, PropellerSDKResult result) {
        Bundle resultData = result.getData();
        String resultMessage = result.getMessage();

        if (resultData == null) {
            handleSdkFailed(context, resultMessage, resultData);
        } else {
            PropellerSDKAction resultAction = getResultAction(context, resultData);

            if (resultAction != null) {
                switch (resultAction) {
                    case FAILED:
                        handleSdkFailed(context, resultMessage, resultData);
                        break;
                    default:
                        reportSdkFailed(context, "Invalid or unhandled failed result (" + resultAction.name() + ")");
                        break;
                }
            }
        }
    }

    private void handleSdkCompletedWithExit(Context context) {
        if (mListener != null) {
            mListener.sdkCompletedWithExit();
        }
    }

    /**
     * The null check is a guard; when this is reached from a RESPOND result, getResultAction has
     * already rejected missing or empty data.
     */
    private void handleSdkCompletedWithMatch(Context context, Bundle result) {
        if (result == null) {
            reportSdkFailed(context, "Missing expected match result");
        } else {
            if (mListener != null) {
                mListener.sdkCompletedWithMatch(result);
            }
        }
    }

    /**
     * Notifies the listener first; in debug mode it then also shows an alert, which needs a
     * context that can show a dialog.
     */
    private void handleSdkFailed(Context context, String message, Bundle result) {
        if (mListener != null) {
            mListener.sdkFailed(message, result);
        }

        if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.DEFAULT)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("Propeller SDK Failure");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * Logs the message at error level, then sends the formatted log string, with no data, through
     * the same failure path as failures reported by the SDK activity.
     */
    private void reportSdkFailed(Context context, String message) {
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, message, 1);
        handleSdkFailed(context, PropellerSDKUtil.getLogString(message, 1), null);
    }

    /**
     * The callback snapshots the count when it is created, and the request is issued on the UI
     * thread. A successful reply replaces mChallengeCount with the sum of each entry's "count".
     * Example: entries with counts 2 and 3 give 5; a snapshot of 4 triggers a broadcast of 5 on
     * the UI thread, while a snapshot of 5 sends nothing.
     */
    private void requestChallengeCounts(List<String> gameIds) {
        WelnofenAPI.Callback completion = new WelnofenAPI.Callback() {
            final int currentChallengeCount = mChallengeCount;

            @Override
            public void response(boolean netSuccess, Map<String, Object> netResult) {
                // A network failure or an unsuccessful reply only logs, and the previous count
                // stays.
                if (!netSuccess) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "retrieveChallengeCounts network call failed");
                } else {
                    if ((netResult != null) && ((Boolean) netResult.get("success"))) {
                        List<Object> counts = (List) netResult.get("result");
                        // Reset before summing, so the total replaces the old value rather than
                        // adding to it.
                        mChallengeCount = 0;
                        for (int i = 0; i < counts.size(); i++) {
                            Map<String, Object> item = (Map) counts.get(i);
                            int count = (Integer) item.get("count");
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "retrieveChallengeCount of " + count);
                            mChallengeCount += count;
                        }
                        if (mChallengeCount != currentChallengeCount) {
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "challengeCount has changed ... sending notification");
                            sActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendChallengeNotification(mChallengeCount);
                                }
                            });
                        }
                    } else {
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "retrieveChallengeCounts server call failed");
                    }
                }
            }
        };

        Map<String, Object> filter = new HashMap<String, Object>();
        // The filter asks only for open challenges where isTurn is true.
        filter.put("isTurn", true);
        filter.put("open", true);

        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WelnofenAPI.instance().requestChallengeCounts(gameIds, filter, completion);
            }
        });
    }

    /**
     * Sends a local broadcast with the action "PropellerSDKChallengeCountChanged" and the new
     * total as the int extra "count"; receivers must register with LocalBroadcastManager.
     */
    private void sendChallengeNotification(int number) {
        Intent intent = new Intent("PropellerSDKChallengeCountChanged");
        intent.putExtra("count", number);
        LocalBroadcastManager.getInstance(sActivity).sendBroadcast(intent);
    }
    /**
     * Sends nothing without a network connection, and events are not queued for later. The call is
     * posted to the host's UI thread; null tournament and match IDs pass through.
     */
    private void sendAnalytics(String eventName, String tournamentId, String matchId) {
        if (PropellerSDKUtil.hasNetworkConnection(sActivity)){
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WelnofenAPI.instance().sendAnalytics(eventName, tournamentId, matchId);
                }
            });
        }
    }

    /**
     * Sends a list holding only "0" as the game IDs; without a network connection it does nothing,
     * and the count keeps its last value.
     */
    public void syncChallengeCounts(){
        if (PropellerSDKUtil.hasNetworkConnection(sActivity)) {
            List<String> allGames = new ArrayList<String>();
            allGames.add("0");
            this.requestChallengeCounts(allGames);
        }
    }
}
