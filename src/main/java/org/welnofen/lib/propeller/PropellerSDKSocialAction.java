package org.welnofen.lib.propeller;

/**
 * Social capabilities, keyed by the names that initialize()'s aux data lists under "cap".
 */
enum PropellerSDKSocialAction {
	/**
	 * value() gives the capability name as written in the aux data, case included.
	 */
	LOGIN("login"),
	INVITE("invite"),
	SHARE("share");
	
	
	private PropellerSDKSocialAction(String value) {
		mValue = value;
	}
	
	public String value() {
		return mValue;
	}
	
	
	private String mValue;
}
