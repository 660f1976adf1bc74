/*
 * Maps the two orientations to lowercase keys. findByValue looks a key up in a map filled when the
 * class loads. It returns null for any other string, including "Portrait" or "LANDSCAPE".
 */
package org.welnofen.lib.propeller;

import java.util.HashMap;
import java.util.Map;

enum PropellerSDKOrientation {
	PORTRAIT("portrait"),
	LANDSCAPE("landscape");
	
	
	private static Map<String, PropellerSDKOrientation> mValueEnumMap = new HashMap<String, PropellerSDKOrientation>();
	
	static {
		for (PropellerSDKOrientation action : values()) {
			mValueEnumMap.put(action.value(), action);
		}
	}
	
	private PropellerSDKOrientation(String value) {
		mValue = value;
	}
	
	public String value() {
		return mValue;
	}
	
	public static PropellerSDKOrientation findByValue(String value) {
		return mValueEnumMap.get(value);
	}
	
	
	private String mValue;
}
