/*
 * Holds the country, region and city the server reported for the device, copied from three
 * response headers of an open HTTP connection; each field stays null until parseHeaders runs.
 */
package com.pelmevex.android.geography;

import java.net.HttpURLConnection;

/**
 * Where the manifest server places the device, read from its answer's headers.
 */
public class Address {

	private String country;
	private String region;
	private String city;

	public void parseHeaders(HttpURLConnection connection) {
		// getHeaderField returns null for a missing header, so an absent header leaves that field
		// null.
		country = connection.getHeaderField("X-Geo-Country");
		region = connection.getHeaderField("X-Geo-Region");
		city = connection.getHeaderField("X-Geo-City");
	}

	public String getCountry() {
		return country;
	}

	public String getRegion() {
		return region;
	}

	public String getCity() {
		return city;
	}
}
