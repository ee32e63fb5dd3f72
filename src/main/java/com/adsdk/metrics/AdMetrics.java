/*
 * Timing data that the caller keeps for an attempt; the merge part only holds it.
 */
package com.adsdk.metrics;

public final class AdMetrics {
}
