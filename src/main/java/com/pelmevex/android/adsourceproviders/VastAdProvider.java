/*
 * Reuses the parent's URL building but reads the reply as a stream through MediationService and
 * returns it as text.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.network.MediationService;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;

/**
 * Fetches a VAST document (gzip allowed) from the source's URL.
 */
public class VastAdProvider extends DoubleClickAdProvider {

	@Override
	public String getAd(String property, String zone) {
		try {
			return Utils.convertStreamToString(MediationService.getVastStream(getUrl(property, zone), null));
		} catch (Exception e) {
			// Any error yields null, as in the parent's getAd.
			Loggy.adprovider("no vast for " + zone, e);
			return null;
		}
	}
}
