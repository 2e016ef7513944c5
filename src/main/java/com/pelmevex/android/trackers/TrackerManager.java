/*
 * Builds metric event URLs from the metrics host plus a fixed query of %NAME% macros, and fires
 * each on its own thread. The action is substituted as is and the value URL-encoded, then Macros
 * fills the ad's ids and the app, device and time values, removing any macro still unfilled.
 */
package com.pelmevex.android.trackers;

import com.pelmevex.android.core.ManifestLoader;
import com.pelmevex.android.network.AdServerService;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.workflow.AdState;
import com.safedk.android.internal.partials.PelmeVexThreadBridge;

import java.net.URLEncoder;

/**
 * Sends the SDK's metric events to the metrics host, macros replaced.
 */
public class TrackerManager {

	/**
	 * Macros here with no value end up as empty parameters, for example adsvrZoneAdUnit= when no
	 * state is given.
	 */
	private static final String QUERY = "?adsvrLineItemID=%LINE_ITEM_ID%&adsvrAdvertiserID=%ADVERTISER_ID%&adsvrOrderID=%ORDID%&adsvrCreativeID=%CRID%&adsvrPropertyAdUnit=%PROPERTY%&adsvrZoneAdUnit=%ZONE%&mbrixAppKey=%APPID%&mbrixDeviceID=%DEVICEID%&mbrixSDKVersion=1.8.3&mbrixSDKBuild=001&mbrixOS=Android&mbrixAction=%ACTION%&mbrixClientTimeStamp=%TIMESTAMP%&mbrixAppSession=%SESSION%&mbrixValue=%VALUE%";

	private static TrackerManager instance;

	public static synchronized TrackerManager getInstance() {
		if (instance == null) {
			instance = new TrackerManager();
		}
		return instance;
	}

	public String getURL() {
		return ManifestLoader.metricsURL + QUERY;
	}

	String eventURL(String action, String value, AdState state) throws Exception {
		// A null value makes URLEncoder.encode throw, which postEvent catches and logs, so no
		// event is sent.
		String url = getURL().replace("%ACTION%", action).replace("%VALUE%", URLEncoder.encode(value, "UTF-8"));
		return Macros.getInstance().replace(url, state);
	}

	public void postEvent(final String action, final String value, final AdState state) {
		PelmeVexThreadBridge.threadStart(new Thread() {
			@Override
			public void run() {
				try {
					AdServerService.getAdFromAdServer(eventURL(action, value, state));
				} catch (Exception e) {
					// A failed post is only logged, not queued as OfflineMetrics does.
					Loggy.tracker("failed to post " + action, e);
				}
			}
		});
	}
}
