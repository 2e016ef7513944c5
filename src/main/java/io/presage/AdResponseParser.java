/*
 * Every ad gets the same ad unit, taken from the caller rather than from the answer.
 */
package io.presage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the ad server's answer, {"ads":[{"id", "content", "reward":{"name", "value"}}]}, into
 * the ads served for the ad unit.
 */
public final class AdResponseParser {
    public static final AdResponseParser INSTANCE = new AdResponseParser();

    private AdResponseParser() {
    }

    public static AdResponse parse(String payload, String adUnitId) throws JSONException {
        // A payload that is not JSON, or that has no ads array, throws JSONException to the
        // caller.
        JSONArray ads = new JSONObject(payload).getJSONArray("ads");
        List<Ad> parsed = new ArrayList<>();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            // The reward is optional, but when it is present both name and value must be there, or
            // getString throws.
            JSONObject reward = ad.optJSONObject("reward");
            // id and content are required, and one ad missing either fails the whole parse, not
            // just that ad.
            parsed.add(new Ad(ad.getString("id"), new AdUnit(adUnitId), ad.getString("content"),
                    reward == null ? null : reward.getString("name"), reward == null ? null : reward.getString("value")));
        }
        return new AdResponse(parsed);
    }
}
