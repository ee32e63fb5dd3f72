/*
 * Parses a response JSON into an AdResult whose ads are the objects of its "creatives" array.
 */
package com.adsdk.response.parser;

import com.adsdk.ad.AdResult;
import com.adsdk.ad.AdSource;
import com.adsdk.slot.AdSlot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdResultParser {
    public final AdResult result;

    /**
     * Private, so parse is the only way to build one.
     */
    private AdResultParser(AdResult result) {
        this.result = result;
    }

    public static AdResultParser parse(JSONObject json, AdSlot slot, AdSource source) {
        List<JSONObject> ads = new ArrayList<>();
        JSONArray creatives = json.optJSONArray("creatives");
        // Non-object entries are dropped; with no "creatives" array the result holds an empty ad
        // list.
        for (int i = 0; creatives != null && i < creatives.length(); i++) {
            JSONObject creative = creatives.optJSONObject(i);
            if (creative != null) {
                ads.add(creative);
            }
        }
        // The ads are the response's own JSONObjects, so a change to one shows in the parsed JSON
        // as well.
        return new AdResultParser(new AdResult(ads));
    }
}
