/*
 * Implemented once per source type: it is given its ad source's properties, then builds a zone's
 * ad URL or fetches the ad.
 */
package com.pelmevex.android.network;

import com.pelmevex.android.manifest.AdSource;

/**
 * One kind of ad server: the URL of a zone's ad and the ad itself.
 */
public interface AdSourceProvider {

	String getUrl(String property, String zone);

	String getAd(String property, String zone);

	void setAdSourceProperties(AdSource adSource);
}
