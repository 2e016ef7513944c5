/*
 * Builds the check-in POST: the common fields from Json.post plus the place id and the location.
 */
package com.nortafen.m2m.internal.network;

import android.location.Location;

import com.nortafen.m2m.data.Constants_BuildGenerated;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the user in at an opportunity.
 */
public class CheckInNetTask extends OkNetworkTask {
    public Location location;
    public String placeId;

    @Override
    public String baseUrl() {
        return Json.apiHost();
    }

    @Override
    public String urlPath() {
        return Constants_BuildGenerated.CHECKIN_PATH;
    }

    @Override
    public JSONObject postBody(JSONObject body) throws JSONException {
        // A null location gives null from Json.locationNew, so the location key is left out of the
        // body.
        return body.put("place_id", placeId).put("location", Json.locationNew(location));
    }

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        return Json.post(this, builder);
    }
}
