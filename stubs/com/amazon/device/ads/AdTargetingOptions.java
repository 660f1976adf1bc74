/*
 * Stand-in for the ad service's targeting options (com.amazon.device.ads), which no registry serves.
 */
package com.amazon.device.ads;

public final class AdTargetingOptions {
}
