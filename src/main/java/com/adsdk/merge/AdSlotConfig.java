/*
 * Immutable slot settings whose constructor normalizes every input: type becomes 1, 2 or 3 or else
 * 0, minValue is clamped to zero or more, enabledFlag is 1 only for 1, and status is 0 only for 0.
 * The allowed-id array is copied on the way in and on the way out. For example, new
 * AdSlotConfig(7, -5, 2, -3) yields type 0, minValue 0, enabledFlag 0 and status 1.
 */
package com.adsdk.merge;

import com.adsdk.annotation.ClassMetadata;

import java.util.Arrays;

@ClassMetadata(data = {0, 1, 190, 90})
public final class AdSlotConfig {

    public final int type;
    public final int minValue;
    public final int enabledFlag;
    public final int status;
    public final int[] allowedIds;

    public AdSlotConfig(int type) {
        // The defaults give an active status, no minimum and the flag off.
        this(type, 0, 0, 1);
    }

    public AdSlotConfig(int type, int minValue, int enabledFlag, int status) {
        this(type, minValue, enabledFlag, status, null);
    }

    public AdSlotConfig(int type, int minValue, int enabledFlag, int status, int[] allowedIds) {
        this.type = normalizeType(type);
        this.minValue = clampNonNegative(minValue);
        this.enabledFlag = toEnabledFlag(enabledFlag);
        this.status = toStatusFlag(status);
        // Cloned so that later changes to the caller's array cannot alter the allowed set. Null
        // means no restriction.
        this.allowedIds = allowedIds == null ? null : allowedIds.clone();
    }

    public boolean hasType() {
        return type != 0;
    }

    public int getType() {
        return type;
    }

    public boolean isTypeOneOrThree() {
        return type == 1 || type == 3;
    }

    public boolean isTypeTwo() {
        return type == 2;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getEnabledFlag() {
        return enabledFlag;
    }

    public int getStatus() {
        return status;
    }

    public boolean isTypeThree() {
        return type == 3;
    }

    // With no id array every value is allowed, while an empty array allows none.
    public boolean allowsId(int value) {
        if (allowedIds == null) {
            return true;
        }
        for (int id : allowedIds) {
            if (id == value) {
                return true;
            }
        }
        return false;
    }

    public boolean isStatusActive() {
        return status == 1;
    }

    public int[] getAllowedIds() {
        return allowedIds == null ? null : allowedIds.clone();
    }

    // Compares against the stored array. Two nulls count as equal, but null and an empty array do
    // not.
    public boolean hasSameIds(int[] value) {
        return Arrays.equals(allowedIds, value);
    }

    private static int normalizeType(int value) {
        switch (value) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 0;
        }
    }

    private static int clampNonNegative(int value) {
        return Math.max(value, 0);
    }

    // WaterfallRunner also uses this to turn an order mode into a reverse flag: only 1 maps to 1.
    public static int toEnabledFlag(int value) {
        return value == 1 ? 1 : 0;
    }

    public static int toStatusFlag(int value) {
        return value == 0 ? 0 : 1;
    }

}
