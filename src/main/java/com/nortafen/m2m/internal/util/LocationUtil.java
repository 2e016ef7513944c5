/*
 * Static helpers: every distance goes through Location.distanceBetween and comes back in metres as
 * a double. sortRelativeTo orders stores by that distance, and the rest convert units or map
 * geofence status codes to text.
 */
package com.nortafen.m2m.internal.util;

import android.content.Context;
import android.location.Location;

import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;

import java.util.Collections;
import java.util.List;

/**
 * Distances, unit conversions and geofencing error texts.
 */
public class LocationUtil {

	public static double distance(UserLocation a, UserLocation b) {
		return distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
	}

	public static double userDistance(UserLocation a, UserLocation b) {
		return distance(a, b);
	}

	public static double distanceToUserLocation(UserLocation user, StoreLocation store) {
		return distance(user.getLatitude(), user.getLongitude(), store.getLatitude(), store.getLongitude());
	}

	/** Sorts the stores nearest first. */
	public static void sortRelativeTo(List<StoreLocation> stores, UserLocation user) {
		// Sorts the caller's list in place; each comparison recomputes both distances rather than
		// caching them.
		Collections.sort(stores, (a, b) -> Double.compare(distanceToUserLocation(user, a), distanceToUserLocation(user, b)));
	}

	public static double convertFeetToMeters(double feet) {
		// Example: 10 feet gives 3.048 metres.
		return feet * 0.3048;
	}

	public static double metersPerSecondToMilesPerHour(double metersPerSecond) {
		// Example: 10 m/s gives about 22.37 mph; the next method divides by the same factor, so
		// the two invert each other.
		return metersPerSecond * 2.2369362920544;
	}

	public static double milesPerHourToMetersPerSecond(double milesPerHour) {
		return milesPerHour / 2.2369362920544;
	}

	public static String getErrorString(Context context, int errorCode) {
		switch (errorCode) {
			case 1000: return "Geofence service is not available now";
			case 1001: return "Your app has registered too many geofences";
			case 1002: return "You have provided too many PendingIntents to the addGeofences() call";
			// Any other code, for example 7, yields the text Unknown geofence error 7.
			default: return "Unknown geofence error " + errorCode;
		}
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		float[] results = new float[1];
		// distanceBetween writes the distance in metres into results[0]; the float is widened to
		// double on return.
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}
}
