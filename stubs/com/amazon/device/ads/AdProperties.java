/*
 * Stand-in for the properties of a loaded ad (com.amazon.device.ads), which no registry serves.
 */
package com.amazon.device.ads;

public final class AdProperties {
}
