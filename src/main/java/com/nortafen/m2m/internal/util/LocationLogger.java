/*
 * Buffers user locations in an internal-storage file and hands each full batch to a network task.
 * Every addLocation reads the stored list and appends the new location. Once the size reaches the
 * configured interval, it sends the list through ExecutorUtil and writes back an empty list;
 * otherwise it writes the grown list back.
 */
package com.nortafen.m2m.internal.util;

import android.content.Context;

import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.network.LocationLogNetTask;

import java.util.ArrayList;

/**
 * Collects the user's locations and uploads them once the configured number is logged.
 */
public class LocationLogger {

	private static final String FILENAME = "m2m-location-log";
	private static LocationLogger instance;
	private final Context context;

	private LocationLogger(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized LocationLogger logger(Context context) {
		if (instance == null) {
			instance = new LocationLogger(context);
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	public synchronized void addLocation(UserLocation location) {
		// A stored value that is not an ArrayList, null included, starts an empty list.
		Object stored = InternalStorageUtility.readSynchronous(context, FILENAME);
		ArrayList<UserLocation> locations = stored instanceof ArrayList ? (ArrayList<UserLocation>) stored : new ArrayList<>();
		locations.add(location);
		int interval = M2MSvcConfig.instance(context).getLocationLogInterval();
		// An interval of 0 or less never uploads; with interval 3, the third added location sends
		// all three and clears the file.
		if (interval > 0 && locations.size() >= interval) {
			ExecutorUtil.executeLogNetworkTask(new LocationLogNetTask(FILENAME, locations));
			locations = new ArrayList<>();
		}
		InternalStorageUtility.writeSynchronous(context, locations, FILENAME);
	}
}
