/*
 * Holds the M2M SDK's mutable process-wide state in one lazily created instance. It stores the
 * application context and current activity, the listener manager, device id, push token, publisher
 * settings, engagement readiness, init reason, keywords, beacon sleep mode, and the range and
 * retry counters. The last init time is static and is read together with M2MSvcConfig to decide
 * when a new publisher init is due. DecisionData is built from this instance, and the configured
 * retry count is read through the stored context.
 */
package com.nortafen.m2m.internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.nortafen.m2m.internal.data.DecisionData;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.M2mConstants;

import java.util.HashMap;
import java.util.List;

/**
 * The SDK's process-wide runtime state: context and current activity, listeners, device id, the
 * decision data and the counters of the beacon and location services.
 */
public class State {

	/**
	 * The beacon scanning sleep modes. Every instance starts in REGULAR_BEACON_SLEEP.
	 */
	public enum BEACON_SLEEP_STATE { REGULAR_BEACON_SLEEP, INSIDE_GEOFENCE_RESET_BEACON_SLEEP, BEACON_SLEEP_DECAY }

	private static State instance;
	/**
	 * Kept static, so it is shared across the process. Its start value of 0 makes the first
	 * interval check expired.
	 */
	private static long lastInitTime = 0;
	private Context context;
	private Activity currentActivity;
	private final M2MListenerManager listenerManager = new M2MListenerManager();
	private String deviceUuid;
	private String deviceUuidSource;
	private boolean limitAdTracking;
	private String pushToken;
	private String apiHost;
	private String publisherLink;
	private String publisherNotifyTitle;
	private String publisherNotify;
	private boolean adNotify;
	/**
	 * Engagement is allowed from the start until something turns it off.
	 */
	private boolean readyForEngagement = true;
	private M2mConstants.initReason reason = M2mConstants.initReason.M2M_START;
	private HashMap<String, String> m2mKeywords = new HashMap<>();
	private BEACON_SLEEP_STATE beaconSleepState = BEACON_SLEEP_STATE.REGULAR_BEACON_SLEEP;
	private int wildRangeNum = 0;
	private int retryCount = 0;
	private long rangeStartTime = 0;
	private long rangeEndTime = 0;

	/**
	 * Synchronized, so callers on different threads all get the same instance.
	 */
	public static synchronized State singleton() {
		if (instance == null) {
			instance = new State();
		}
		return instance;
	}

	/** True once initInterval seconds have gone by since the last successful publisher init. */
	public static boolean isInitIntervalExpired(Context context) {
		// The interval is in seconds and is multiplied by 1000L so the product is computed as a
		// long. With an interval of 300, an init at 1,000,000 ms counts as expired once the clock
		// passes 1,300,000 ms.
		return System.currentTimeMillis() - lastInitTime > M2MSvcConfig.instance(context).getInitInterval() * 1000L;
	}

	public static void setLastInitTime(long time) {
		lastInitTime = time;
	}

	public synchronized Context getContext() { return context; }

	public synchronized void setContext(Context context) {
		// Only the application context is kept, so an activity passed in is not held here. Null
		// clears it.
		this.context = context == null ? null : context.getApplicationContext();
	}

	public synchronized Activity getCurrentActivity() { return currentActivity; }
	public synchronized void setCurrentActivity(Activity activity) { currentActivity = activity; }

	public M2MListenerManager getListenerManager() { return listenerManager; }

	public DecisionData getDecisionData() {
		// DecisionData.singleton receives this state.
		return DecisionData.singleton(this);
	}

	/** The app's process is in the foreground as the activity manager sees it. */
	public boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// A process is matched by its pid or by its name being the package name, and the
				// first match decides the answer.
				if (info.pid == Process.myPid() || context.getPackageName().equals(info.processName)) {
					// Only IMPORTANCE_FOREGROUND counts as foreground. Visible or service levels
					// count as background.
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// No process list, or no matching entry, means not foreground, so isBackground then
		// returns true.
		return false;
	}

	public boolean isBackground(Context context) {
		return !isForeground(context);
	}

	public synchronized String getDeviceUuid() { return deviceUuid; }
	public synchronized String getDeviceUuidSource() { return deviceUuidSource; }

	/**
	 * Source and uuid are set together under the lock, and the getters are synchronized too, so a
	 * reader never sees one new and one old value.
	 */
	public synchronized void setDeviceUuid(String source, String uuid) {
		deviceUuidSource = source;
		deviceUuid = uuid;
	}

	public boolean isLimitAdTracking() { return limitAdTracking; }
	public void setLimitAdTracking(boolean limitAdTracking) { this.limitAdTracking = limitAdTracking; }

	public String getPushToken() { return pushToken; }

	public void setPushToken(Context context, String token) {
		// A token update also refreshes the stored context.
		setContext(context);
		pushToken = token;
	}

	public String getApiHost() { return apiHost; }
	public void setApiHost(String apiHost) { this.apiHost = apiHost; }

	public String getPublisherLink() { return publisherLink; }
	public String getPublisherNotifyTitle() { return publisherNotifyTitle; }
	public String getPublisherNotify() { return publisherNotify; }
	public boolean isAdNotify() { return adNotify; }

	/** The publisher's engagement settings, as the publisher init answers them. */
	public void setPublisherSettings(String link, String notifyTitle, String notify, boolean adNotify) {
		publisherLink = link;
		publisherNotifyTitle = notifyTitle;
		publisherNotify = notify;
		this.adNotify = adNotify;
	}

	public boolean isReadyForEngagement() { return readyForEngagement; }
	public void setReadyForEngagement(boolean ready) { readyForEngagement = ready; }

	public M2mConstants.initReason getReason() { return reason; }
	public void setReason(M2mConstants.initReason reason) { this.reason = reason; }

	public HashMap<String, String> getM2mKeywords() { return m2mKeywords; }
	public void setM2mKeywords(HashMap<String, String> keywords) { m2mKeywords = keywords; }

	public BEACON_SLEEP_STATE getBeaconSleepState() { return beaconSleepState; }
	public void setBeaconSleepState(BEACON_SLEEP_STATE state) { beaconSleepState = state; }

	public synchronized int getWildRangeNum() { return wildRangeNum; }
	/**
	 * Counts ranging rounds under the lock. clearWildRangeNum sets the count back to zero.
	 */
	public synchronized void incrementRangeNum() { wildRangeNum++; }
	public synchronized void clearWildRangeNum() { wildRangeNum = 0; }

	public synchronized void incrementRetryCount() { retryCount++; }

	/** Location fetch retries left out of the configured number. */
	public synchronized int getRetryLocationLoc() {
		// For example, 3 configured retries with a retryCount of 1 gives 2. The result falls below
		// zero once more retries than configured have been counted. The stored context must be set
		// first.
		return M2MSvcConfig.instance(context).getGeofenceLocRefreshRetries() - retryCount;
	}

	public long getRangeStartTime() { return rangeStartTime; }
	public void setRangeStartTime(long time) { rangeStartTime = time; }
	public long getRangeEndTime() { return rangeEndTime; }
	public void setRangeEndTime(long time) { rangeEndTime = time; }
}
