/*
 * The creative a decision carries: the placement and group key that requests merge on, and the
 * code that reports carry.
 */
package com.adsdk.merge;

public final class AdPayload {
    public final String placementId;
    public final String groupKey;
    public final int code;

    public AdPayload(String placementId, String groupKey, int code) {
        this.placementId = placementId;
        this.groupKey = groupKey;
        this.code = code;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public int getCode() {
        return code;
    }
}
