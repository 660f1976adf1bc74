/*
 * Defines the server configurations the SDK can run against, each holding a display value, four
 * endpoint URLs and an analytics id. A static map, filled once when the class loads, resolves a
 * display value back to its constant. PRODUCTION and TEST are fixed at construction. DEBUG starts
 * with empty strings and gets its endpoints later through setDebugEnvironment.
 */
package org.welnofen.lib.propeller;

import java.util.HashMap;
import java.util.Map;

enum PropellerSDKEnvironment {
	PRODUCTION("Production",
			"https://www.game-platform.example/sdk",
			"http://challenge.game-platform.example/v1",
			"https://www.game-platform.example/api/v1",
			"https://www.game-platform.example/api/v1",
			"YOUR_PRODUCTION_ANALYTICS_ID"),
	
	TEST("Sandbox",
			"https://sandbox.game-platform.example/sdk",
			"http://challenge-sandbox.game-platform.example/v1",
			"https://sandbox.game-platform.example/api/v1",
			"https://sandbox.game-platform.example/api/v1",
			"YOUR_SANDBOX_ANALYTICS_ID"),
	
	/**
	 * Every endpoint and the analytics id are empty strings until setDebugEnvironment fills them
	 * in.
	 */
	DEBUG("Debug", "", "", "", "", "");
	
	
	/**
	 * Keyed by value(), not by name(), so lookups use "Production", "Sandbox" or "Debug" rather
	 * than the constant names.
	 */
	private static Map<String, PropellerSDKEnvironment> mValueEnumMap = new HashMap<String, PropellerSDKEnvironment>();
	
	static {
		// The static block runs after all constants are constructed, so values() returns all three
		// here.
		for (PropellerSDKEnvironment action : values()) {
			mValueEnumMap.put(action.value(), action);
		}
	}
		
	private PropellerSDKEnvironment(String value, String serverUrl, String challengeUrl, String tournamentUrl, String welnofenUrl, String analyticsId) {
		mValue = value;
		mOnlineSdkUrl = serverUrl;
		mChallengeApiUrl = challengeUrl;
		mTournamentApiUrl = tournamentUrl;
		mWelnofenApiUrl = welnofenUrl;
		mAnalyticsId = analyticsId;
	}
	
	public String value() {
		return mValue;
	}
	
	public String onlineSdkUrl() {
		return mOnlineSdkUrl;
	}
	
	public String challengeApiUrl() {
		return mChallengeApiUrl;
	}

	public String tournamentApiUrl() {
		return mTournamentApiUrl;
	}

	public String welnofenApiUrl() {
		return mWelnofenApiUrl;
	}
	
	public String analyticsId() {
		return mAnalyticsId;
	}
	
	/**
	 * Fields are not final, so this changes the single shared DEBUG constant for every caller that
	 * holds it. PRODUCTION and TEST are left untouched.
	 */
	public static void setDebugEnvironment(String onlineSdkUrl, String challengeApiUrl, String tournamentApiUrl, String welnofenApiUrl, String analyticsId) {
		DEBUG.mOnlineSdkUrl = onlineSdkUrl;
		DEBUG.mChallengeApiUrl = challengeApiUrl;
		DEBUG.mTournamentApiUrl = tournamentApiUrl;
		DEBUG.mWelnofenApiUrl = welnofenApiUrl;
		DEBUG.mAnalyticsId = analyticsId;
	}
	
	/**
	 * The lookup is an exact, case-sensitive match: "Sandbox" gives TEST, while "sandbox" or any
	 * unknown string gives null.
	 */
	public static PropellerSDKEnvironment findByValue(String value) {
		return mValueEnumMap.get(value);
	}
	
	
	private String mValue;
	private String mOnlineSdkUrl;
	private String mChallengeApiUrl;
	private String mTournamentApiUrl;
	private String mWelnofenApiUrl;
	private String mAnalyticsId;
}
