/*
 * Drives a location-fix loop with one-shot AlarmManager broadcasts instead of continuous location
 * updates. Registration state is the broadcast PendingIntent itself: a FLAG_NO_CREATE lookup
 * returns it only while it exists, so the check, schedule and cancel methods all depend on
 * building the identical intent. When the alarm fires, the nested receiver refreshes
 * GeofenceConfig and asks the LocationManager singleton for a fresh fix, passing any fix to its
 * location-updated handler. When alarmsOverLocationUpdate is set, the receiver then cancels and
 * reschedules, turning the one-shot alarm into a loop timed by GeofenceConfig.sleepSeconds.
 */
package com.nortafen.m2m.internal.geofence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;

import java.util.Date;

/**
 * Schedules location updates through AlarmManager broadcasts.
 */

public class AlarmLocationUpdateRegHandler implements LocationUpdateRegistrationHandler {
	private static final String LOG_TAG = "inmarket." + AlarmLocationUpdateRegHandler.class.getSimpleName();
	private Context context;
	private LocationManager locationManager;

	/** handles location updates from alarm broadcast receiver */
	public AlarmLocationUpdateRegHandler(Context context,
			LocationManager locationManager) {
		// Stored as the application context so that this long-lived handler does not hold on to an
		// Activity or Service.
		this.context = context.getApplicationContext();
		this.locationManager = locationManager;
	}

	/** checks for location registrations (alarm manager w/ pending intent) */
	@Override
	public boolean isRegisteredForLocationUpdates() {
		// FLAG_NO_CREATE returns null instead of creating an intent, so a non-null result means an
		// alarm intent is still pending.
		PendingIntent pendingIntent = getLocationRequestPendingIntent(this.context,
				PendingIntent.FLAG_NO_CREATE);
		Log.GEO.v(LOG_TAG, "isRegisteredForLocationUpdates() - pendingIntent = " +
				pendingIntent);
		return pendingIntent != null;
	}

	/**
	 * Register for Alarm Broadcast updates when user is already registered, will do nothing.
	 */
	@Override
	public void registerForLocationUpdates() {

		// Guards against scheduling twice, so a repeated call cannot push the pending wake time
		// further out.
		if (getLocationRequestPendingIntent(this.context,
				PendingIntent.FLAG_NO_CREATE) != null) {
			Log.v(LOG_TAG,"registerForLocationUpdates() - loop is already scheduled");
			return;
		}

		//Refresh the config
		GeofenceConfig geoConfig = GeofenceConfig.load( this.context );
		geoConfig.refresh();
		// The refreshed sleepSeconds becomes the current interval, which the wake-time calculation
		// below reads back.
		this.locationManager.setCurrentInterval(this.context, geoConfig.sleepSeconds);
		Log.GEO.d(LOG_TAG, "registerForLocationUpdates() - geofence_normal_sleep: " +
				locationManager.getCurrentInterval(this.context));

		PendingIntent pendingIntent = getLocationRequestPendingIntent(
				this.context, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

		// With no stored user location, the first alarm fires after 5 s; otherwise it fires after
		// the interval in seconds, so an interval of 300 gives 300000 ms from now.
		long wakeTime = System.currentTimeMillis() +
				(locationManager.persistentState.getLastUserLocation() == null ? 5000L :
						locationManager.getCurrentInterval(this.context)*1000);

		Log.v(LOG_TAG,
				"registerForLocationUpdates() - currentInterval is "
						+ locationManager.getCurrentInterval(this.context)
						+ ", currentTime is " + new Date() +
						", wakeTime is " + new Date(wakeTime));
		// API 23+ uses setExactAndAllowWhileIdle so that Doze does not defer the alarm, and API
		// 19–22 uses setExact because plain set became inexact at 19. RTC does not wake a sleeping
		// device, so the alarm is delivered once the device is next awake.
		if (Build.VERSION.SDK_INT >= 19) {
			if (Build.VERSION.SDK_INT >= 23)
				am.setExactAndAllowWhileIdle(AlarmManager.RTC, wakeTime, pendingIntent);
			else
				am.setExact(AlarmManager.RTC, wakeTime, pendingIntent);
		} else
			am.set(AlarmManager.RTC, wakeTime, pendingIntent);
	}

	/** Unregister from background location update broadcasts */
	@Override
	public void unregisterForLocationUpdates() {
		PendingIntent pendingIntent = getLocationRequestPendingIntent(this.context,
				PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent == null) {
			Log.v(LOG_TAG,
					"unregisterForLocationUpdates() -already unregistered for location updates");
			return;
		}

		Log.GEO.v(LOG_TAG,
				"unregisterForLocationUpdates() -canceling pending intent " +
						"" + pendingIntent);
		AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		// Cancelling the PendingIntent as well as the alarm makes later FLAG_NO_CREATE lookups
		// return null, which the registered check and registerForLocationUpdates rely on.
		pendingIntent.cancel();
	}

	/** Unregister from background location update broadcasts, then run the callback */
	@Override
	public void unregisterForLocationUpdates(Runnable callback) {
		unregisterForLocationUpdates();
		if (callback != null)
			callback.run();
	}

	public static final String IM_LFP_ACTION = AlarmLocationUpdateRegHandler.class.getCanonicalName() + ".IM_LFP_ACTION";

	/**
	 * Every lookup must use the same action, package, component and request code, because
	 * PendingIntent identity is matched on them; FLAG_IMMUTABLE is always ORed into the caller's
	 * flag.
	 */
	private PendingIntent getLocationRequestPendingIntent(Context context, int flag) {
		Intent intent = new Intent(IM_LFP_ACTION);
		intent.setPackage(context.getPackageName());
		intent.setClass(context, AlarmBroadcastReceiver.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context.getApplicationContext(), AlarmBroadcastReceiver.class.hashCode(),
				intent, flag | PendingIntent.FLAG_IMMUTABLE);

		Log.GEO.v(LOG_TAG, "getLocationRequestPendingIntent() - Getting pending intent " +
				IM_LFP_ACTION + " for sleep interval " + locationManager.getCurrentInterval(context));
		return pendingIntent;
	}

	/** initiates a location update */
	private void doLocationUpdate(GeofenceConfig geoConfig) {
		LocationManager locationManager = LocationManager.singleton(context);
		locationManager.sendDeviceLogEntry("AlarmBroadcastReceiver at "
				+ new Date());
		// Accuracy and timeout come from the config; the callback may receive null when no fix is
		// obtained.
		locationManager.getFreshLocation(context.getApplicationContext(),
				geoConfig.desiredAccuracyTimeout, geoConfig.desiredAccuracy,
				(loc) -> {
					Log.v(
							LOG_TAG,
							"doLocationUpdate() - AlarmBroadcastReceiver has location "
									+ loc);
					// no fix means no update; the next alarm tries again
					if (loc != null)
						locationManager.locationUpdatedHandler
								.onLocationChange(new UserLocation(loc));
				});

	}

	public static class AlarmBroadcastReceiver extends BroadcastReceiver {
		private static final String LOG_TAG = "inmarket." + AlarmBroadcastReceiver.class.getSimpleName();

		public AlarmBroadcastReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The helper decides whether an uninitialized service aborts this broadcast; when it
			// returns false, handling continues.
			if (!M2MBeaconMonitor.isServiceInitialized()) {
				if (M2MServiceUtil.handleServiceNotInitialized(context, getClass(), "onReceive"))
					return;
			}
			Log.v(LOG_TAG, "onReceive() - received intent = " + intent);
			LocationManager locationManager = LocationManager.singleton(context);
			LocationUpdateRegistrationHandler locationUpdateRegHandler = locationManager.locUpRegHandler;

			GeofenceConfig geoConfig = GeofenceConfig.load( context );
			geoConfig.refresh();

			// The broadcast is acted on only when the active registration handler is this
			// alarm-based kind; otherwise it is ignored.
			if (AlarmLocationUpdateRegHandler.class.isAssignableFrom(locationUpdateRegHandler.getClass())) {
				Log.v(LOG_TAG, "onReceive() - fetching an initial fix");
				((AlarmLocationUpdateRegHandler )locationUpdateRegHandler).doLocationUpdate(geoConfig);
				if (geoConfig.alarmsOverLocationUpdate) {
					// reschedule the alarm with the current interval
					locationUpdateRegHandler.unregisterForLocationUpdates();
					locationUpdateRegHandler.registerForLocationUpdates();
				}
			}

		}
	}

}
