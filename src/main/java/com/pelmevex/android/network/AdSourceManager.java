/*
 * Looks up the ad source provider for a source type or a creative, returns ad URLs and ads by
 * source type, property and zone, and takes each manifest ad source's properties.
 */
package com.pelmevex.android.network;

import com.pelmevex.android.manifest.AdSource;
import com.pelmevex.android.manifest.Manifest;

/**
 * The ad providers by source type, and the default one ads are asked from.
 */
public interface AdSourceManager {

	AdSourceProvider getDefaultProvider();

	AdSourceProvider getAdProviderByCreativeId(Long creativeId, Manifest manifest);

	AdSourceProvider getAdProviderBySourceType(String sourceType);

	String getAd(String sourceType, String property, String zone);

	void setAdSourceProperties(AdSource adsource);

	String getUrlForAdSource(String sourceType, String property, String zone);
}
