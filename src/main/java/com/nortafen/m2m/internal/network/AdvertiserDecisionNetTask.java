/*
 * Builds the engagement-decision POST. Json.post adds the fields every request carries and then
 * calls postBody, which adds the three flags and the impression id.
 */
package com.nortafen.m2m.internal.network;


import com.nortafen.m2m.data.Constants_BuildGenerated;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to decide on an engagement; the answer's actions run.
 */
public class AdvertiserDecisionNetTask extends OkNetworkTask {
    public boolean publisherLink;
    public boolean publisherPush;
    public boolean advertiserPush;
    public String impressionId;

    @Override
    public String baseUrl() {
        return Json.apiHost();
    }

    @Override
    public String urlPath() {
        return Constants_BuildGenerated.ADVERTISER_DECISION_PATH;
    }

    @Override
    public JSONObject postBody(JSONObject body) throws JSONException {
        // Android's JSONObject.put removes a key whose value is null, so a null impressionId
        // leaves impression_id out.
        return body.put("publisher_link", publisherLink).put("publisher_push", publisherPush)
                .put("advertiser_push", advertiserPush).put("impression_id", impressionId);
    }

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        return Json.post(this, builder);
    }
}
