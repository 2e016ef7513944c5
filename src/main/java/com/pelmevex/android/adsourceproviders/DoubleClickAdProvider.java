/*
 * Builds an ad-request URL from the source's base URL, an iu ad unit, every entry of the source's
 * params and a millisecond timestamp under c, then fetches it through AdServerService.
 * setAdSourceProperties must run before getUrl or getAd, since both read adSource. Subclasses
 * change only the ad unit or the fetch.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.manifest.AdSource;
import com.pelmevex.android.network.AdServerService;
import com.pelmevex.android.network.AdSourceProvider;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.workflow.CharacterMapper;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Asks a DFP-style ad server: the ad unit /property/zone, the source's parameters and a
 * correlator.
 */
public class DoubleClickAdProvider implements AdSourceProvider {

	protected AdSource adSource;

	@Override
	public void setAdSourceProperties(AdSource adSource) {
		this.adSource = adSource;
	}

	/**
	 * Example: property abc with zone top gives /abc/top.
	 */
	protected String getAdUnit(String property, String zone) {
		return "/" + property + "/" + zone;
	}

	@Override
	public String getUrl(String property, String zone) {
		EncodedKeyValues query = new EncodedKeyValues("?", "&", "=", new CharacterMapper());
		query.setUrl(adSource.getUrl());
		query.setItem("iu", getAdUnit(property, zone), false);
		JSONObject params = adSource.getParams();
		// Each source parameter follows iu; optString turns each value into text.
		for (Iterator<String> keys = params.keys(); keys.hasNext();) {
			String key = keys.next();
			query.setItem(key, params.optString(key));
		}
		// The timestamp differs on each call, so repeated requests get distinct URLs.
		query.setItem("c", System.currentTimeMillis());
		return query.toString();
	}

	@Override
	public String getAd(String property, String zone) {
		try {
			// Any failure, including one while building the URL, is logged and becomes null, which
			// callers read as no ad.
			return AdServerService.getAdFromAdServer(getUrl(property, zone));
		} catch (Exception e) {
			Loggy.adprovider("no ad for " + zone, e);
			return null;
		}
	}
}
