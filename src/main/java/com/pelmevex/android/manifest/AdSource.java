/*
 * Wraps one ad source entry of the manifest JSON and reads its fields on demand; a missing source
 * type or URL reads as an empty string through optString.
 */
package com.pelmevex.android.manifest;

import org.json.JSONObject;

/**
 * An ad server of the manifest: its source type, URL and the query parameters it takes.
 */
public class AdSource {

	protected final JSONObject json;

	public AdSource(JSONObject json) {
		this.json = json;
	}

	public String getSourceType() {
		return json.optString("source_type");
	}

	public String getUrl() {
		return json.optString("url");
	}

	public JSONObject getParams() {
		// A missing or non-object params entry yields a fresh empty object, so callers can read
		// from it without a null check.
		JSONObject params = json.optJSONObject("params");
		return params == null ? new JSONObject() : params;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
