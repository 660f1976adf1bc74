/*
 * Holds one compile-time debug flag, currently set to true.
 */
package org.welnofen.propellersdkunity;

public final class Utils {
	public static final boolean kDebug = true;
}
