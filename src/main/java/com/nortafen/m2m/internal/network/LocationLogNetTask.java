/*
 * Uploads a list of UserLocations as an array in a POST, and keeps the name of the file they came
 * from. The file name is not sent; it only comes back through getFromFileName.
 */
package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.data.Constants_BuildGenerated;
import com.nortafen.m2m.internal.data.UserLocation;

import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the locations logged in one log file.
 */
public class LocationLogNetTask extends OkNetworkTask {
    private final String fromFileName;
    private final List<UserLocation> locations;

    public LocationLogNetTask(String fromFileName, List<UserLocation> locations) {
        this.fromFileName = fromFileName;
        // The list is kept by reference, so changes the caller makes to it before the request is
        // built appear in the body.
        this.locations = locations;
    }

    public String getFromFileName() {
        return fromFileName;
    }

    @Override
    public String baseUrl() {
        return Json.apiHost();
    }

    @Override
    public String urlPath() {
        return Constants_BuildGenerated.LOCATION_LOG_PATH;
    }

    @Override
    public JSONObject postBody(JSONObject body) throws JSONException {
        // Each location becomes one element in list order, with its time in seconds. An empty list
        // sends an empty array.
        JSONArray array = new JSONArray();
        for (UserLocation location : locations) {
            array.put(Json.locationNew(location));
        }
        return body.put("locations", array);
    }

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        return Json.post(this, builder);
    }
}
