/*
 * Builds the POST reporting a list of ranged beacons. Each one is turned into JSON by
 * Json.ibeacons, and the location is added.
 */
package com.nortafen.m2m.internal.network;

import android.location.Location;

import com.nortafen.m2m.internal.data.IBeacon;

import java.util.List;

import com.nortafen.m2m.data.Constants_BuildGenerated;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the beacons ranged in a session; the answer's actions run.
 */
public class IBeaconNotifyNetTask extends OkNetworkTask {
    public List<IBeacon> ibeacons;
    public Location location;

    @Override
    public String baseUrl() {
        return Json.apiHost();
    }

    @Override
    public String urlPath() {
        return Constants_BuildGenerated.IBEACON_NOTIFY_PATH;
    }

    @Override
    public JSONObject postBody(JSONObject body) throws JSONException {
        // ibeacons must not be null because Json.ibeacons loops over it. An empty list is sent as
        // an empty array.
        return body.put("ibeacons", Json.ibeacons(ibeacons)).put("location", Json.locationNew(location));
    }

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        return Json.post(this, builder);
    }
}
