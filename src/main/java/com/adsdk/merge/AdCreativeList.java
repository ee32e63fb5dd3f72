/*
 * One server response for a merged request: its code (0 is success), message and creatives, read
 * from the response JSON, which is kept whole.
 */
package com.adsdk.merge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdCreativeList {
    public final int code;
    public final String message;
    public final JSONObject json;
    /**
     * Filled only by the constructor, in response order.
     */
    public final List<AdCreative> creatives = new ArrayList<>();

    public AdCreativeList(JSONObject json) {
        this.json = json;
        // A missing or non-numeric "code" reads as -1, so isSuccess is then false.
        this.code = json.optInt("code", -1);
        this.message = json.optString("message", "");
        JSONArray items = json.optJSONArray("creatives");
        // A missing or non-array "creatives" leaves the list empty; items that are not objects are
        // skipped, so a creative's index here may differ from its index in the JSON array.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                // An item without "id" gets a null id, while a present but non-numeric id reads as
                // 0.
                creatives.add(new AdCreative(item.has("id") ? Integer.valueOf(item.optInt("id")) : null, item));
            }
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public List<AdCreative> getCreatives() {
        return creatives;
    }

    public JSONObject getJson() {
        return json;
    }

    // the ids of the creatives that have one, in response order
    public List<Integer> getCreativeIds() {
        // A new list on each call, leaving out null ids: ids 3, null, 5 give [3, 5].
        List<Integer> ids = new ArrayList<>();
        for (AdCreative creative : creatives) {
            if (creative.getId() != null) {
                ids.add(creative.getId());
            }
        }
        return ids;
    }

    public static final class AdCreative {
        public final Integer id;
        public final JSONObject json;

        public AdCreative(Integer id, JSONObject json) {
            this.id = id;
            this.json = json;
        }

        public Integer getId() {
            return id;
        }

        public JSONObject getJson() {
            return json;
        }
    }
}
