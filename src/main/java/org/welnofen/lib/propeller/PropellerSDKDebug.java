package org.welnofen.lib.propeller;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * The SDK's debug setting: the set of debug modes that are turned on.
 */
class PropellerSDKDebug {
	public enum Mode {
		DEFAULT,
		PUSH_NOTIFICATIONS,
		WEBVIEW_CONTENT,
		WEBVIEW_JAVASCRIPT
	}
	
	
	/**
	 * With no modes the set is empty, so isEnabled is false for every mode, DEFAULT included; a
	 * repeated mode counts once.
	 */
	public PropellerSDKDebug(Mode... modes) {
		mModes = EnumSet.noneOf(Mode.class);
		mModes.addAll(Arrays.asList(modes));
	}
	
	public boolean isEnabled(Mode mode) {
		return mModes.contains(mode);
	}
	
	
	private Set<Mode> mModes;
}
