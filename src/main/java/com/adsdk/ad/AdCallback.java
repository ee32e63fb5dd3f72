/*
 * The caller's record of one ad request: the error code it ended with and the creative ids of the
 * response that served it.
 */
package com.adsdk.ad;

import java.util.List;

public class AdCallback {
    public volatile int errorCode;
    public volatile List<Integer> creativeIds;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<Integer> getCreativeIds() {
        return creativeIds;
    }

    public void setCreativeIds(List<Integer> creativeIds) {
        this.creativeIds = creativeIds;
    }
}
