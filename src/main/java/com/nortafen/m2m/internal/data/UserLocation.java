/*
 * Keeps latitude, longitude, accuracy, time and provider from a Location, and getLocation rebuilds
 * a Location from them. Json.locationNew sends a UserLocation to the server, turning its
 * millisecond time into seconds.
 */
package com.nortafen.m2m.internal.data;

import android.location.Location;

import java.io.Serializable;

/**
 * A serializable copy of a device location fix.
 */
public class UserLocation implements Serializable {
	private static final long serialVersionUID = 20180330202701L;
	private double latitude;
	private double longitude;
	private float accuracy;
	private Long timestamp;
	private String provider;

	public UserLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		accuracy = location.getAccuracy();
		// The time is stored in milliseconds, as Location gives it.
		timestamp = location.getTime();
		provider = location.getProvider();
	}

	public UserLocation(UserLocation location) {
		latitude = location.latitude;
		longitude = location.longitude;
		accuracy = location.accuracy;
		timestamp = location.timestamp;
		provider = location.provider;
	}

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public float getAccuracy() { return accuracy; }
	public Long getTimestamp() { return timestamp; }

	public Location getLocation() {
		// Only the five kept fields come back. Anything else in the first Location, such as
		// altitude or speed, is lost.
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(timestamp);
		return location;
	}

	@Override
	public String toString() {
		return "userLocation:{latLon:\"" + latitude + "," + longitude + "\",acc:" + accuracy + ",time:" + timestamp + "}";
	}
}
