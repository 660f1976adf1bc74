/*
 * Sends analytics events and challenge-count requests to the platform's servers as POSTs of form
 * parameters. init builds the one instance that instance() returns. setAnalyticsID and setUser
 * fill in device and user fields, which later requests read at send time, so they should be set
 * before the requests that need them. Analytics posts are fire-and-forget and only log failures.
 * Challenge counts parse the JSON reply into plain maps and lists and hand them to a Callback. Any
 * field still null is left out of a request rather than sent empty.
 */
package org.welnofen.lib.propeller;

import android.text.TextUtils;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform's API client. Analytics events are posted to the environment's Welnofen API, and
 * challenge counts are asked of its Challenge API; the request paths and field names are all here.
 */
final class WelnofenAPI {

    /**
     * Receives a request's outcome on the main thread; netResult is the server's JSON reply with
     * objects as Map and arrays as List, or null when netSuccess is false.
     */
    interface Callback {
        void response(boolean netSuccess, Map<String, Object> netResult);
    }

    /**
     * Paths posted under the base URL handed to getHttpClient: analytics under welnofenApiUrl(),
     * challenge counts under challengeApiUrl().
     */
    static final String PATH_ANALYTICS = "/analytics";
    static final String PATH_CHALLENGE_COUNTS = "/challengecounts";

    /**
     * Form parameter names as the server reads them; the same keys appear in the posted events the
     * tests inspect, such as gameID and deviceID in an App run event.
     */
    static final String FIELD_ANALYTICS_ID = "analyticsID";
    static final String FIELD_DEVICE_ID = "deviceID";
    static final String FIELD_OS_TYPE = "os";
    static final String FIELD_OS_VERSION = "osVersion";
    static final String FIELD_SDK_VERSION = "sdkVersion";
    static final String FIELD_PLATFORM = "platform";
    static final String FIELD_GAME_ID = "gameID";
    static final String FIELD_GAME_IDS = "gameIDs";
    static final String FIELD_FILTER = "filter";
    static final String FIELD_USER_ID = "userID";
    static final String FIELD_USER_TOKEN = "userToken";
    static final String FIELD_USER_TYPE = "userType";
    static final String FIELD_USER_ANAL_ID = "userAnalID";
    static final String FIELD_EVENT = "event";
    static final String FIELD_TOURNAMENT_ID = "tournamentID";
    static final String FIELD_MATCH_ID = "matchID";
    static final String FIELD_CATEGORY = "category";
    static final String FIELD_COMPONENT = "component";
    static final String FIELD_LABEL = "label";
    static final String FIELD_DATA = "data";

    /**
     * Null until init runs. Each init replaces it, so a second init drops any device and user
     * fields set on the old instance.
     */
    private static WelnofenAPI sInstance;

    private final String mGameId;
    private final PropellerSDKEnvironment mEnvironment;

    /**
     * Set together by setAnalyticsID; they stay null until then and are omitted from analytics
     * posts.
     */
    private String mAnalyticsId;
    private String mDeviceId;
    private String mOSType;
    private String mOSVersion;
    private String mSDKVersion;
    private String mPlatform;

    /**
     * Replaced as a group by setUser, so passing null for one of them clears it too.
     */
    private String mUserId;
    private String mUserToken;
    private String mUserType;
    private String mUserAnalId;

    /**
     * Replaces any earlier instance. The game secret is not sent with any request.
     */
    static void init(String gameId, String gameSecret, PropellerSDKEnvironment environment) {
        sInstance = new WelnofenAPI(gameId, environment);
    }

    static WelnofenAPI instance() {
        return sInstance;
    }

    private WelnofenAPI(String gameId, PropellerSDKEnvironment environment) {
        mGameId = gameId;
        mEnvironment = environment;
    }

    void setAnalyticsID(String analyticsId, String deviceId, String osType, String osVersion, String sdkVersion, String platform) {
        mAnalyticsId = analyticsId;
        mDeviceId = deviceId;
        mOSType = osType;
        mOSVersion = osVersion;
        mSDKVersion = sdkVersion;
        mPlatform = platform;
    }

    /**
     * A null user id is a logged-out user; later requests then carry no user fields.
     */
    void setUser(String userId, String userToken, String userType, String userAnalID) {
        mUserId = userId;
        mUserToken = userToken;
        mUserType = userType;
        mUserAnalId = userAnalID;
    }

    void sendAnalytics(String eventName, String tournamentId, String matchId) {
        // Common fields go first, then the event. A null tournamentId or matchId is left out, so
        // an event such as App run with both null carries only the common fields and the event
        // name.
        ParameterMap params = getAnalyticsParams();
        addParam(params, FIELD_EVENT, eventName);
        addParam(params, FIELD_TOURNAMENT_ID, tournamentId);
        addParam(params, FIELD_MATCH_ID, matchId);
        postAnalytics(params);
    }

    /**
     * The categorized form, used for error reports such as category Errors, component Whitelist
     * and the blocked URL as label.
     */
    void sendAnalytics(String category, String component, String label, String data) {
        ParameterMap params = getAnalyticsParams();
        addParam(params, FIELD_CATEGORY, category);
        addParam(params, FIELD_COMPONENT, component);
        addParam(params, FIELD_LABEL, label);
        addParam(params, FIELD_DATA, data);
        postAnalytics(params);
    }

    /**
     * Asks for the user's challenge counts of the given games ("0" for all of them) under the
     * filter, and hands the reply to the callback.
     */
    void requestChallengeCounts(List<String> gameIds, Map<String, Object> filter, final Callback callback) {
        // Unlike analytics, this request carries none of the device fields, only the game ids, the
        // filter and the user's id and token.
        ParameterMap params = new ParameterMap();
        // Ids are comma-joined, so [g-1, g-2] becomes g-1,g-2. An empty list gives an empty
        // string, which is non-null and still sent.
        addParam(params, FIELD_GAME_IDS, TextUtils.join(",", gameIds));
        // The filter map is sent as its JSON text; for example, a map of active to true becomes
        // {"active":true}.
        addParam(params, FIELD_FILTER, new JSONObject(filter).toString());
        // With no user set, both values are null and omitted.
        addParam(params, FIELD_USER_ID, mUserId);
        addParam(params, FIELD_USER_TOKEN, mUserToken);

        PropellerSDKUtil.getHttpClient(mEnvironment.challengeApiUrl()).post(PATH_CHALLENGE_COUNTS, params, new AsyncCallback() {
            @Override
            public void onComplete(HttpResponse httpResponse) {
                Map<String, Object> result = null;

                // Only a 200 reply is parsed. A null response or any other status leaves result
                // null and reports failure.
                if ((httpResponse != null) && (httpResponse.getStatus() == 200)) {
                    try {
                        // A body that is not a JSON object throws here and is logged, leaving
                        // result null.
                        result = toMap(new JSONObject(httpResponse.getBodyAsString()));
                    } catch (JSONException jsonException) {
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, jsonException, "Problem parsing the challenge counts");
                    }
                }

                // Success comes from having a parsed result, so the callback's two arguments
                // always agree.
                callback.response(result != null, result);
            }

            @Override
            public void onError(Exception exception) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, exception, "Problem requesting the challenge counts");
                // Transport errors are reported the same way as a bad reply, so callers need only
                // check netSuccess.
                callback.response(false, null);
            }
        });
    }

    /**
     * Built for each event, so each post reflects the fields current at that moment; userToken is
     * not among them, unlike in challenge-count requests.
     */
    private ParameterMap getAnalyticsParams() {
        ParameterMap params = new ParameterMap();
        addParam(params, FIELD_ANALYTICS_ID, mAnalyticsId);
        addParam(params, FIELD_DEVICE_ID, mDeviceId);
        addParam(params, FIELD_OS_TYPE, mOSType);
        addParam(params, FIELD_OS_VERSION, mOSVersion);
        addParam(params, FIELD_SDK_VERSION, mSDKVersion);
        addParam(params, FIELD_PLATFORM, mPlatform);
        addParam(params, FIELD_GAME_ID, mGameId);
        addParam(params, FIELD_USER_ID, mUserId);
        addParam(params, FIELD_USER_TYPE, mUserType);
        addParam(params, FIELD_USER_ANAL_ID, mUserAnalId);
        return params;
    }

    private void postAnalytics(ParameterMap params) {
        // No callback reaches the caller: the outcome is only logged, and nothing is retried.
        PropellerSDKUtil.getHttpClient(mEnvironment.welnofenApiUrl()).post(PATH_ANALYTICS, params, new AsyncCallback() {
            @Override
            public void onComplete(HttpResponse httpResponse) {
                if ((httpResponse == null) || (httpResponse.getStatus() != 200)) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Analytics event was not accepted");
                }
            }

            @Override
            public void onError(Exception exception) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, exception, "Problem sending the analytics event");
            }
        });
    }

    /**
     * Null values are dropped, but an empty string is added as is.
     */
    private static void addParam(ParameterMap params, String key, String value) {
        if (value != null) {
            params.add(key, value);
        }
    }

    /**
     * Passes each key's value through fromJSON, so nested objects and arrays are converted too.
     */
    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            // The key came from keys(), so get finds it; the value may still be JSONObject.NULL,
            // which fromJSON turns into null.
            map.put(key, fromJSON(object.get(key)));
        }

        return map;
    }

    /**
     * Objects become Map and arrays List; JSON null becomes null, and other values stay as parsed
     * (whole numbers as Integer, true/false as Boolean).
     */
    private static Object fromJSON(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();

            // Index order is kept, so list positions match the JSON array.
            for (int index = 0; index < array.length(); index++) {
                list.add(fromJSON(array.get(index)));
            }

            return list;
        }
        // JSONObject.NULL is a sentinel object, not null; mapping it lets callers test with ==
        // null.
        return (value == JSONObject.NULL) ? null : value;
    }
}
