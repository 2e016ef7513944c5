package com.nortafen.m2m.internal.network;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * A task that GETs a full URL of its own, outside the API host.
 */
public abstract class GetNetworkTask extends OkNetworkTask {

    public abstract String url();

    @Override
    public String baseUrl() {
        return null;
    }

    @Override
    public String urlPath() {
        return "";
    }

    @Override
    public JSONObject postBody(JSONObject body) {
        return body;
    }

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        return builder.url(url()).get();
    }
}
