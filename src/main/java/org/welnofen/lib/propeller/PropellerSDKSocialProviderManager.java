package org.welnofen.lib.propeller;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The social providers the host advertises, each with its set of capabilities.
 */
class PropellerSDKSocialProviderManager {
	
	/**
	 * Adding a provider again replaces its capabilities.
	 */
	public void add(String provider, Set<String> capabilities) {
		mProviders.put(provider, capabilities);
	}
	
	/**
	 * True when one added provider has every given capability.
	 */
	public boolean hasCapabilities(String[] capabilities) {
		// A single provider must hold all of them; capabilities split across providers do not
		// count. An empty array gives true once any provider is added, false with none.
		for (Set<String> providerCapabilities : mProviders.values()) {
			if (providerCapabilities.containsAll(Arrays.asList(capabilities))) {
				return true;
			}
		}
		
		return false;
	}
	
	
	private Map<String, Set<String>> mProviders = new HashMap<String, Set<String>>();
}
