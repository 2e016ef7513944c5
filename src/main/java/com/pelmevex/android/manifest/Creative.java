/*
 * Reads a creative's id and source type once from its manifest entry; a missing id becomes 0 and a
 * missing source type an empty string.
 */
package com.pelmevex.android.manifest;

import org.json.JSONObject;

/**
 * A creative of the manifest and the source type that serves it.
 */
public class Creative {

	private final long id;
	private final String sourceType;

	public Creative(JSONObject json) {
		id = json.optLong("id");
		sourceType = json.optString("source_type");
	}

	public Long getId() {
		return id;
	}

	public String getSourceType() {
		return sourceType;
	}
}
