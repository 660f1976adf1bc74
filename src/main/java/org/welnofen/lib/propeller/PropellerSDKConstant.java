package org.welnofen.lib.propeller;

/**
 * Build-wide SDK settings.
 */
final class PropellerSDKConstant {
	/**
	 * A release build: no debug mode is enabled.
	 */
	public static final PropellerSDKDebug DEBUG = new PropellerSDKDebug();
}
