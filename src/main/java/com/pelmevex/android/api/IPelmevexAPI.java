/*
 * load reports a zone unavailable until initialize has set up a manifest loader whose manifest
 * holds that zone.
 */
package com.pelmevex.android.api;

import android.content.Context;

/**
 * The SDK's entry: initialize loads the manifest, load fetches a zone's ad, show displays it.
 */
public interface IPelmevexAPI {

	void initialize(Context context, String baseURL, String appID, IAdEventsListener listener);

	void load(Context context, String zone);

	void show(Context context, String zone);
}
