/*
 * Holds the parameter key strings the SDK exchanges. Each constant carries its exact key, which
 * value() returns. There is no reverse lookup, and several keys differ from the constant names, so
 * code must call value() rather than name().
 */
package org.welnofen.lib.propeller;

enum PropellerSDKParam {
	SDK_ACTION("sdkAction"),
	LAUNCHER_VERSION("launcherVersion"),
	TOURNAMENT_ID("tournamentID"),
	MATCH_ID("matchID"),
	GAME_ID("gameID"),
	GAME_SECRET("gameSecret"),
	SCORE("score"),
	PARAMS("params"),
	DEVELOPMENT("development"),
	OPTIMIZE("optimize"),
	/**
	 * The key is "platform", not "platformVersion".
	 */
	PLATFORM_VERSION("platform"),
	OS_TYPE("os"),
	OS_VERSION("osVersion"), 
	/**
	 * The key is "url".
	 */
	WEBSITE("url"),
	MESSAGE("message"),
	WHITELIST("whitelist"),
	ORIENTATION("gameOrientation"),
	DEVICE_ID("deviceID"),
	NOTIFICATION_PROVIDER("notificationProvider"),
	NOTIFICATION_TOKEN("notificationToken"),
	/**
	 * The notification id and data constants use prefixed keys, unlike the provider and token keys
	 * above them.
	 */
	NOTIFICATION_ID("welnofenPushId"),
	NOTIFICATION_DATA("welnofenPushData"),
	SCREEN_DIMENSION_1("screenD1"),
	SCREEN_DIMENSION_2("screenD2"),
	SCREEN_DENSITY("pixelDensity"),
	SOUND_ID("soundID"),
	EMAIL_TARGET("email"),
	EMAIL_SUBJECT("subject"), 
	EMAIL_BODY("body"),
	PARAMS_JSON("paramsJSON"),
	WIDTH("width"),
	HEIGHT("height"),
	SCALE("scale"),
	CALLBACK("callback"),
	LONG_MESSAGE("long"),
	SHORT_MESSAGE("short"),
	LINK("link"),
	HOST_LOGIN("hostLogin"),
	ALLOW_CACHE("allowCache"),
	ENABLE("enable");
	
	
	private PropellerSDKParam(String value) {
		mValue = value;
	}
	
	public String value() {
		return mValue;
	}
	
	
	private String mValue;
}
