/*
 * The ad slot that a request fills, with the number of ads it asks for.
 */
package com.adsdk.slot;

public final class AdSlot {
    public final int adCount;

    public AdSlot(int adCount) {
        this.adCount = adCount;
    }

    public int getAdCount() {
        return adCount;
    }
}
