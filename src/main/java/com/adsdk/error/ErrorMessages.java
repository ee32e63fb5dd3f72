/*
 * The message that goes with each error code the merge part fails an attempt with.
 */
package com.adsdk.error;

public final class ErrorMessages {
    public static String messageOf(int code) {
        switch (code) {
            case -1:
                return "ad response error";
            case -20:
                return "request merged into a queued request";
            case 20001:
                return "not enough ads in the merged response";
            default:
                return "ad error " + code;
        }
    }
}
