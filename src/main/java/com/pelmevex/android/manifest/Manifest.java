/*
 * Parses the manifest document in one pass and keeps what later ad loads look up: the TTL,
 * developer code, zone names, mediation source, creatives by id and assets by id. Ad sources are
 * not stored here; each is handed to the ad source manager singleton as it is read, so reading has
 * that side effect. read only adds to the zone, creative and asset collections, so calling it
 * twice on one instance merges both documents, while the TTL and developer are overwritten.
 */
package com.pelmevex.android.manifest;

import com.pelmevex.android.adsourceproviders.AdSourceManagerImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's manifest: its developer code, zones, ad sources, mediation source, creatives and the
 * assets ads use, kept for its TTL (seconds).
 */
public class Manifest {

	private long ttl;
	private Developer developer;
	private MediationSource mediationSource;
	private final Set<String> zones = new HashSet<String>();
	private final Map<Long, Creative> creatives = new HashMap<Long, Creative>();
	private final Map<String, JSONObject> assets = new HashMap<String, JSONObject>();

	public void read(JSONObject doc) throws JSONException {
		// Defaults to 3600 seconds when the document has no ttl.
		ttl = doc.optLong("ttl", 3600);
		// The developer object and its code are required: getJSONObject and getString throw
		// JSONException if either is missing, and read stops before any zone is parsed.
		developer = new Developer(doc.getJSONObject("developer").getString("code"));
		JSONArray list = doc.optJSONArray("zones");
		// Each list is read with optJSONArray, so a missing list leaves its collection empty; the
		// null check in the loop condition covers that case.
		for (int i = 0; list != null && i < list.length(); i++) {
			zones.add(list.getJSONObject(i).getString("name"));
		}
		list = doc.optJSONArray("ad_sources");
		for (int i = 0; list != null && i < list.length(); i++) {
			AdSourceManagerImpl.getInstance().setAdSourceProperties(new AdSource(list.getJSONObject(i)));
		}
		if (doc.has("mediation")) {
			mediationSource = new MediationSource(doc.getJSONObject("mediation"));
		}
		list = doc.optJSONArray("creatives");
		for (int i = 0; list != null && i < list.length(); i++) {
			Creative creative = new Creative(list.getJSONObject(i));
			// Creatives with the same id overwrite one another, so the last one wins.
			creatives.put(creative.getId(), creative);
		}
		list = doc.optJSONArray("assets");
		for (int i = 0; list != null && i < list.length(); i++) {
			// The whole asset entry is kept because the workflow later reads its url and size;
			// every entry must have a string id.
			assets.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
		}
	}

	public long getTTL() {
		return ttl;
	}

	public Developer getDeveloper() {
		return developer;
	}

	public MediationSource getMediationSource() {
		return mediationSource;
	}

	public boolean hasZone(String zone) {
		return zones.contains(zone);
	}

	public Creative getCreative(Long id) {
		return creatives.get(id);
	}

	public boolean isAssetDefined(String id) {
		return assets.containsKey(id);
	}

	public Map<String, JSONObject> getAssets() {
		return assets;
	}

	public static class Developer {
		private final String code;

		Developer(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}
}
