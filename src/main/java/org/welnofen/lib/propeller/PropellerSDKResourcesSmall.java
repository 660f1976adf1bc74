/*
 * Supplies a 480x320 design size for screens below the thresholds. The constructor only forwards,
 * so the base class derives the scale, text size and gradient from these constants.
 */
package org.welnofen.lib.propeller;

class PropellerSDKResourcesSmall extends PropellerSDKResources {
	public static final int CONTENT_SIZE_LONG = 480;
	public static final int CONTENT_SIZE_SHORT = 320;
	
	
	protected PropellerSDKResourcesSmall(int width, int height) {
		super(width, height);
	}
	
	@Override
	protected int getSuggestedLongContentDimension() {
		return PropellerSDKResourcesSmall.CONTENT_SIZE_LONG;
	}

	@Override
	protected int getSuggestedShortContentDimension() {
		return PropellerSDKResourcesSmall.CONTENT_SIZE_SHORT;
	}
}
