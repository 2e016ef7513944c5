/*
 * Sends the same request as its parent except for iu: zone top stays top instead of /abc/top.
 */
package com.pelmevex.android.adsourceproviders;

/**
 * Asks a server that maps zone names to its ad units itself: the ad unit is the zone alone.
 */
public class MappedAdProvider extends DoubleClickAdProvider {

	@Override
	protected String getAdUnit(String property, String zone) {
		return zone;
	}
}
