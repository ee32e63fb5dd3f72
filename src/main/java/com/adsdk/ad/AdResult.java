/*
 * The ads that one request was filled with, each a creative's JSON, and the response JSON they
 * were parsed from.
 */
package com.adsdk.ad;

import java.util.List;

import org.json.JSONObject;

public final class AdResult {
    public final List<JSONObject> ads;
    public volatile JSONObject rawJson;

    public AdResult(List<JSONObject> ads) {
        this.ads = ads;
    }

    public List<JSONObject> getAds() {
        return ads;
    }

    public void setRawJson(JSONObject rawJson) {
        this.rawJson = rawJson;
    }
}
