/*
 * Keeps a list of UserLocation objects in one private app file written with Java serialization,
 * accessed through a single instance built by logger. addLocation reads the whole list, appends
 * one entry and rewrites the file on ExecutorUtil's general pool, holding the instance lock
 * throughout. getFailedLocationLocs reads the list back as a new ArrayList.
 */
package com.nortafen.m2m.internal.util;

import android.content.Context;

import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.inMarketFilesBridge;
import com.safedk.android.utils.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class FailedLocLogger {

	private static final String FILENAME = "locationloc";

	/**
	 * Created by the first logger call; the context from that call is kept for every later file
	 * access.
	 */
	private static FailedLocLogger instance;
	private Context context;
	private ArrayList<UserLocation> locations = null;
	private Object lock = new Object();


	private static String TAG = null;

	static {
		// initFields runs only when the SDK is enabled; otherwise TAG keeps its null initializer.
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/util/FailedLocLogger;-><clinit>()V");
		if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
			StartTimeStats startTimeStats = StartTimeStats.getInstance();
			startTimeStats.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/util/FailedLocLogger;-><clinit>()V");
			initFields();
			startTimeStats.stopMeasure("Lcom/nortafen/m2m/internal/util/FailedLocLogger;-><clinit>()V");
		}
	}

	static void initFields() {

		FailedLocLogger.TAG = "inmarket." +FailedLocLogger.class.getSimpleName();

		instance = null;
	}

	private FailedLocLogger(Context context) {
		this.context = context;
	}

	

	/**
	 * Returns an empty list, after logging, when the file is missing or cannot be read or cast.
	 * Because addLocation builds on this result, an unreadable file is replaced by a list holding
	 * only the new location.
	 */
	public ArrayList<UserLocation> getFailedLocationLocs(){
		ArrayList<UserLocation> userLocations = new ArrayList<>();
		try {
			FileInputStream is = inMarketFilesBridge.contextOpenFileInput(context, FILENAME);
			ObjectInputStream ois = new ObjectInputStream(is);
			ArrayList<UserLocation> failedlocations = (ArrayList<UserLocation>) ois.readObject();
			if (failedlocations != null){
				userLocations.addAll(failedlocations);
			}
			ois.close();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Exception: "+ e.getLocalizedMessage());
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		return userLocations;
	}


	/**
	 * Read-modify-write on the shared executor, under the lock, so quick adds do not lose each
	 * other: the file is loaded, extended and rewritten in full; a null location is ignored.
	 */
	public void addLocation(UserLocation location){
		if (location != null){
			ExecutorUtil.executeTask(new Runnable() {
				@Override
				public void run() {
					// The lock makes concurrent adds on pool threads take turns, so when two
					// locations are added at once the file ends up holding both.
					synchronized (lock) {
						ArrayList<UserLocation> userLocation = getFailedLocationLocs();
						userLocation.add(location);
						_save(userLocation);
					}
				}
			});
		}
	}


	/**
	 * MODE_PRIVATE replaces the whole file, so the caller must pass the full list; the inner lock
	 * is reentrant when this is called from addLocation.
	 */
	private void _save(ArrayList<UserLocation> userlocations) {
		try {
			FileOutputStream fileOutputStream = inMarketFilesBridge.contextOpenFileOutput(context, FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream);

			synchronized (lock) {
				oos.writeObject(userlocations);
			}
			oos.close();
			Log.v(TAG, "Success writing " + userlocations.size() + " locations to '" + FILENAME + "' to local storage directory");
		} catch (Exception e) {
			Log.e(TAG, "Error writing LocationLogger to " + StringUtil.asLiteral(FILENAME), e);
		}
	}


	/**
	 * Synchronized on the class so that only one instance is created; the context argument of any
	 * later call is ignored.
	 */
	public synchronized static FailedLocLogger logger(Context context) {
		if (instance == null) {
			instance = new FailedLocLogger(context);
		}

		return instance;
	}
}
