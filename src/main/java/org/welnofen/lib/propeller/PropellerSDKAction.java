package org.welnofen.lib.propeller;

import java.util.HashMap;
import java.util.Map;

/**
 * Actions exchanged with the web side, keyed by the sdkAction string the pages send; launches use
 * the first four, and the rest arrive as protocol messages or results.
 */
enum PropellerSDKAction {
	LAUNCH("launch"),
	TOURNAMENT("tournament"),
	RESULT("result"),
	RELOAD("reload"),
	LOGOUT("logout"),
	DISMISS("dismiss"),
	RESPOND("respond"),
	FAILED("failed"),
	SET_USER_DETAIL("setUserDetail"),
	PLAY_SOUND("playSound"),
	LOADED("loaded"),
	READY("ready"),
	WHITELIST("whitelist"),
	WEBSITE("website"),
	EMAIL("email"),
	LOG("log"),
	CREDENTIALS("credentials"),
	SOCIAL_LOGIN("socialLogin"),
	SOCIAL_INVITE("socialInvite"),
	SOCIAL_SHARE("socialShare"),
	INTERRUPTABLE("interruptable");
	
	
	/**
	 * Filled once by the static block below; two constants with the same string would leave only
	 * the later one findable.
	 */
	private static Map<String, PropellerSDKAction> mValueEnumMap = new HashMap<String, PropellerSDKAction>();
	
	static {
		for (PropellerSDKAction action : values()) {
			// Enum constants are built before this block runs, so values() already holds every
			// action.
			mValueEnumMap.put(action.value(), action);
		}
	}
	
	private PropellerSDKAction(String value) {
		mValue = value;
	}
	
	public String value() {
		return mValue;
	}
	
	/**
	 * An unknown string or null gives null, so callers must check the result before use.
	 */
	public static PropellerSDKAction findByValue(String value) {
		return mValueEnumMap.get(value);
	}
	
	
	private String mValue;
}
