/*
 * Takes a UserLocation at construction and sends it in a POST. parseJson then turns the answer's
 * locations array into StoreLocation objects in the public locations field.
 */
package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.data.Constants_BuildGenerated;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the stores near a location; the answer fills locations.
 */
public class GetLocationsNetTask extends OkNetworkTask {
    /**
     * Final and set only by the constructor, so every request from this task sends the same
     * location.
     */
    private final UserLocation location;
    public List<StoreLocation> locations;

    public GetLocationsNetTask(UserLocation location) {
        this.location = location;
    }

    @Override
    public String baseUrl() {
        return Json.apiHost();
    }

    @Override
    public String urlPath() {
        return Constants_BuildGenerated.GEOFENCE_GETLOCATIONS_PATH;
    }

    @Override
    public JSONObject postBody(JSONObject body) throws JSONException {
        return body.put("location", Json.locationNew(location));
    }

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        return Json.post(this, builder);
    }

    @Override
    public void parseJson(JSONObject data) throws JSONException {
        // If the array is missing, the loop does not run and locations becomes an empty list.
        JSONArray array = data.optJSONArray("locations");
        List<StoreLocation> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject store = array.getJSONObject(i);
            // location_id, latitude and longitude are required. A missing one throws JSONException
            // and ends the parse. chain_name is optional, and radius is 100 when absent.
            list.add(new StoreLocation().setLocationId(store.getLong("location_id")).setChainName(store.optString("chain_name"))
                    .setLatitude(store.getDouble("latitude")).setLongitude(store.getDouble("longitude")).setRadius(store.optInt("radius", 100)));
        }
        // The list is assigned only after every entry has parsed, so a failure leaves locations as
        // it was.
        locations = list;
    }
}
