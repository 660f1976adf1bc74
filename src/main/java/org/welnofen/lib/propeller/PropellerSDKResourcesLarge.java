/*
 * Supplies a 1280x800 design size for screens that meet the thresholds. The constructor only
 * forwards, so the base class derives the scale, text size and gradient from these constants.
 */
package org.welnofen.lib.propeller;

class PropellerSDKResourcesLarge extends PropellerSDKResources {
	public static final int CONTENT_SIZE_LONG = 1280;
	public static final int CONTENT_SIZE_SHORT = 800;
	
	
	protected PropellerSDKResourcesLarge(int width, int height) {
		super(width, height);
	}
	
	@Override
	protected int getSuggestedLongContentDimension() {
		return PropellerSDKResourcesLarge.CONTENT_SIZE_LONG;
	}

	@Override
	protected int getSuggestedShortContentDimension() {
		return PropellerSDKResourcesLarge.CONTENT_SIZE_SHORT;
	}
}
