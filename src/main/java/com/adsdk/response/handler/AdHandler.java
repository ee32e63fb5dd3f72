/*
 * Takes the one outcome of an ad attempt; the SDK's caller hands it in.
 */
package com.adsdk.response.handler;

import com.adsdk.ad.AdCallback;
import com.adsdk.ad.AdResult;

public interface AdHandler {
    void onSuccess(AdResult result, AdCallback callback);

    void onFailure(int code, String message, AdCallback callback);
}
