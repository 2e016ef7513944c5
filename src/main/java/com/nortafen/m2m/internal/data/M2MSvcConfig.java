/*
 * Holds the SDK's runtime settings in one process-wide object. That object is saved with Java
 * serialization to a file in the app's cache directory and read back on the first
 * instance(Context) call. Callers get the shared object and change it through the setters, several
 * of which return this for chaining. Setters change memory only, so commit(context) must be called
 * for the values to survive a process restart. instance(Context), instance() and commit all take
 * the class lock, so a load and a write never overlap. shouldStart() combines the stopped flag,
 * didEverStart and instanceId into the start decision.
 */
package com.nortafen.m2m.internal.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nortafen.m2m.M2MConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.IoUtil;
import com.safedk.android.internal.partials.inMarketFilesBridge;
import com.safedk.android.internal.partials.inMarketNetworkBridge;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class M2MSvcConfig implements Serializable , M2MConfig {
	/**
	 * Only shouldStart() logs under this tag; the other log calls here pass a literal tag.
	 */
	private static transient String TAG = "inmarket." + M2MSvcConfig.class.getSimpleName();
    /**
     * The file name is the class's fully qualified name, so moving or renaming the class points at
     * a different file and previously saved settings are no longer found.
     */
    private static transient String M2M_CONFIG_FILE = M2MSvcConfig.class.getCanonicalName();
    /**
     * The shared instance. It stays null until instance(Context) loads or creates it, and static
     * fields are not part of the serialized form.
     */
    private static transient M2MSvcConfig config = null;
    /**
     * Java serialization refuses to read a stored object written under a different value, so
     * changing this makes existing files unreadable.
     */
    public static final long serialVersionUID = 20190110155200L;
    /**
     * Instances come only from instance(Context), either by deserialization or by this constructor
     * as a fallback.
     */
    private M2MSvcConfig() {

    }

	private M2MSvcConfig lastInitConfig = null;
	private String applicationUuid = null;
	private String publisherUserId = null;
	private boolean beaconOptin = true;
	private boolean foreground = true;
	private boolean  background = true;
	/**
	 * A newly built default config has this false, so shouldStart() answers no until it is set
	 * true.
	 */
	private boolean didEverStart = false;
	private int sessionTime = 15;
	private int decisionInterval = 5;
	private int iBeaconCooldown = 60;

	private int feralBeaconCooldown = 120 ;
	private int locationFeralCooldown = 120 ;

	private boolean webviewDebugging =false;
	private String adUrl;

	public int getLocationFeralCooldown() {
		return locationFeralCooldown;
	}

	public void setLocationFeralCooldown(int locationFeralCooldown) {
		this.locationFeralCooldown = locationFeralCooldown;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public boolean isEnableDebugLog() {
		return enableDebugLog;
	}

	public void setEnableDebugLog(boolean enableDebugLog) {
		this.enableDebugLog = enableDebugLog;
	}

	private boolean enableDebugLog;
	private int locationLogInterval = 1200;
	/**
	 * These lists are passed by reference: the setters keep the caller's list itself and the
	 * getters hand out the live list. Later changes by callers therefore alter this config, and
	 * they reach disk on the next commit.
	 */
	private List<String> proximityUuids = new LinkedList<String>();
	private List<IBeacon> beaconsList = new LinkedList<IBeacon>();
	private List<UserLocation> locationsList = new LinkedList<UserLocation>();
	private String instanceId = null;
	private String instanceIdSignature = null;


	private int initInterval = 600;

	private long server_time_offset = 0;

	private int monitorSessionTime = 10;
	private int monitorSleepInterval = 60;
	private int monitorMaxSleepInterval = 180;
	private int monitorPercentageDecay = 20;
	private int monitorExpireSeconds = 30;



	private boolean  scanSyncEnabled  = false;

	private int refreshLocationTimeout = 4;

	private int notificationDrawableId = android.R.drawable.star_on;

	private String notificationChannelId = null;

	private boolean geofencingEnabled = true;

	private int geofencingLocationFetchRetries = 3;

	private boolean enableLocalPushes = true;
	/**
	 * This flag is persisted by commit and makes shouldStart() fail. instance(Context) clears it
	 * only for a stored file that has no lastUpdatedVersion.
	 */
	private boolean stopped = false;
	private boolean demoModeOn = false;
	private boolean waitForReady = false;

	private String strategyType="original";

	private boolean moatEnabled = false;

	/**
	 * A random UUID made when a new config is constructed. Because it is serialized with the
	 * object, later loads return the same value until the file is lost and a fresh config is
	 * built. There is no setter.
	 */
	private String notificationSecret = java.util.UUID.randomUUID().toString();

	// disabling scanning on android L and above.
	private boolean androidLScanningDisabled = true;
	private boolean scheduledScanJobsEnabled = false;


	private String logRequestUrlRegex ="http[s]://(dt.adsafeprotected.com|px.moatads.com).*";

	private List<String> deviceLogTypes = new ArrayList<String>();

	/**
	 * Field initializers don't run when an object is deserialized, so a stored config written
	 * without this field comes back with null here. instance(Context) uses that null to spot such
	 * files.
	 */
	private String lastUpdatedVersion = "339";


	/**
	 * Returns the cached object without loading anything. It is null until instance(Context) has
	 * run once in this process.
	 */
	public synchronized static M2MSvcConfig  instance() {

    	return config;

	}

    /**
     * Loads lazily. The first call reads the cache file, and later calls return that same object.
     * Only the application context is passed on to build the file path.
     */
    public synchronized static M2MSvcConfig instance(Context context) {

    	if(config == null) {
			File f = getConfigFile(context.getApplicationContext());
			if ( inMarketFilesBridge.fileExists(f)   ) {
				Object o = IoUtil.deserializeObject(f);
				if(o instanceof M2MSvcConfig) {
					config = (M2MSvcConfig) o;
				}
				if (config != null){
					// For a file that lacks the version, the stop flag is cleared and the current
					// value is stamped. Both changes reach disk only on the next commit.
					if(config.lastUpdatedVersion == null){
						// No version recorded: reset the stop flag.
						Log.PUB_INFO.i("inmarket.M2M", "does not have lastUpdatedVersion" );
						config.stopped = false;
						config.lastUpdatedVersion = "339";
					}
					else{
						Log.PUB_INFO.i("inmarket.M2M", "lastUpdatedVersion :" + config.lastUpdatedVersion );
					}
				}
				else {
					// Reached when the file exists but deserialization yielded something other
					// than an M2MSvcConfig, including null.
					Log.PUB_INFO.i("inmarket.M2M", "Incompatible  " + M2MSvcConfig.class.getSimpleName() + " Class");
				}
			}
			// Covers both a missing file and unreadable content; either way a default config
			// becomes the shared instance.
			if(config == null) {
				config = new M2MSvcConfig();
			}
		}
		return config;
    }


	/**
	 * Writes this object over the config file, whether or not it is the shared instance, and
	 * returns it for chaining.
	 */
	public M2MSvcConfig commit(Context context) {
		synchronized (M2MSvcConfig.class) {
			Log.PUB_INFO.i("inmarket.M2M", "Stop Flag is " + String.valueOf(this.stopped));
			// Java serialization writes the lists together with all their IBeacon and UserLocation
			// entries, so the file grows with them.
			IoUtil.serializeObject(getConfigFile(context.getApplicationContext()),this);

	        return this;
		}
	}



	public void setInitInterval(int initInterval) {
		this.initInterval = initInterval;

	}

	public int  getInitInterval() {
		return initInterval;
	}

	public boolean getBeaconOptin() {
		return beaconOptin;
	}
	public M2MSvcConfig setBeaconOptin(boolean beaconOptin) {
		this.beaconOptin = beaconOptin;
		return this;
	}

	public boolean  monitorInForeground() {
		return foreground;
	}
	public M2MSvcConfig  setForeground(boolean inForeground) {
		this.foreground = inForeground;
		return this;
	}

	public boolean  monitorInBackground(){
		return background;
	}
	public M2MSvcConfig setBackground(boolean background) {
		this.background = background;
		return this;
	}



	public int getSessionTime() {
		return sessionTime;
	}
	public M2MSvcConfig setSessionTime(int sessionTime) {
		this.sessionTime = sessionTime;
		return this;
	}
	public int getDecisionInterval( ) {
		return decisionInterval;
	}
	public M2MSvcConfig setDecisionInterval(int decisionInterval) {
		this.decisionInterval = decisionInterval;
		return this;
	}
	public int getIBeaconCooldown( ) {
		return iBeaconCooldown;
	}
	public M2MSvcConfig setIBeaconCooldown(int iBeaconCooldown) {
		this.iBeaconCooldown = iBeaconCooldown;
		return this;
	}

	public int getFeralBeaconCooldown() {
		return feralBeaconCooldown;
	}

	public void setFeralBeaconCooldown(int feralBeaconCooldown) {
		this.feralBeaconCooldown = feralBeaconCooldown;
	}

	public List<String> getProximityUuids() { return proximityUuids;  }
	public M2MSvcConfig setProximityUuids(List<String> proximityUuids) {
		this.proximityUuids = proximityUuids;
		return this;
	}

	public String getInstanceId() {
		return instanceId;
	}
	public M2MSvcConfig setInstanceId(String instanceId) {
		this.instanceId = instanceId;
		return this;
	}
	public String getInstanceIdSignature() {
		return instanceIdSignature;
	}
	public M2MSvcConfig setInstanceIdSignature(String instanceIdSignature) {
		this.instanceIdSignature = instanceIdSignature;
		return this;
	}

	public int getMonitorSessionTime() {
		return monitorSessionTime;
	}
	public void setMonitorSessionTime(int monitorSessionTime) {
		this.monitorSessionTime = monitorSessionTime;
	}
	public int getMonitorSleepInterval() {
		return monitorSleepInterval;
	}
	public void setMonitorSleepInterval(int monitorSleepInterval) {
		this.monitorSleepInterval = monitorSleepInterval;
	}



	public int getGeofenceLocRefreshRetries() {
		return geofencingLocationFetchRetries;
	}
	public void setGeofenceLocRefreshRetries( int geofencingLocationFetchRetries ) {
		this.geofencingLocationFetchRetries = geofencingLocationFetchRetries;
	}


	public int getNotificationDrawableId() {
		return notificationDrawableId;
	}
	public void setNotificationDrawableId(int notificationDrawableId) {
		this.notificationDrawableId = notificationDrawableId;
	}



	@Override
	public boolean isOptedInForGeofencing() {
		return geofencingEnabled;
	}
	public void setOptInForGeofencing(boolean enable) {
		geofencingEnabled = enable;
	}
	@Override
	public boolean isOptedInForPush() {
		return enableLocalPushes;
	}
	public void setOptInForPush(boolean enable) {
		enableLocalPushes = enable;
	}


	@Override
	public boolean isWaitForReady() {
		return waitForReady;
	}
	public void setWaitForReady(boolean waitForReady) {
		this.waitForReady = waitForReady;
	}



	public boolean isStopped() {
		return stopped;
	}
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	@Override
	public boolean isDemoModeOn() {
		return demoModeOn;
	}

	public void onInitSuccess(Context context) {

	}

	public void onInitFailed(Context context) {

	}

	public void setDemoModeOn(boolean demoModeOn) {
		this.demoModeOn = demoModeOn;
	}
	public String getPublisherUserId() {
		return publisherUserId;
	}
	public void setPublisherUserId(String publisherUserId) {
		this.publisherUserId = publisherUserId;
	}
	public String getApplicationUuid() {
		return applicationUuid;
	}
	public void setApplicationUuid(String applicationUuid) {
		this.applicationUuid = applicationUuid;
	}

	/**
	 * Returns true as soon as any reported network is CONNECTED. It returns false when the service
	 * is missing, the array is null or empty, or nothing is connected. It reads no config state.
	 */
	public boolean isNetworkAvailable(Context context) {
	    ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (null != conMan) {
	    	NetworkInfo [] networkInfoArray = inMarketNetworkBridge.connectivityManagerGetAllNetworkInfo(conMan);
	    	if(null != networkInfoArray) {
		    	for(int i=0;i<networkInfoArray.length;i++){
		    		if(networkInfoArray[i].getState() == NetworkInfo.State.CONNECTED){
			    		return true;
			    	}
		    	}
	    	}
	    }

	    // No other network available
	    return false;

	}


	public long getServer_time_offset() {
		return server_time_offset;
	}

	public void setServer_time_offset(long server_time_offset) {
		this.server_time_offset = server_time_offset;
	}

	public String getStrategyType() {
		return strategyType;
	}

	public void setStrategyType(String strategyType) {
		this.strategyType = strategyType;
	}

	public List<IBeacon> getBeaconsList() {
		return beaconsList;
	}


	public void setBeaconsList(List<IBeacon> beaconsList) {
		this.beaconsList = beaconsList;

	}

	public List<UserLocation> getLocationsList() {
		return locationsList;
	}


	public void setLocationsList(List<UserLocation> locationsList) {
		this.locationsList = locationsList;
	}

	public String getNotificationSecret() {
		return notificationSecret;
	}

	/**
	 * The cache directory can be cleared by Android. The next instance(Context) in a new process
	 * then builds defaults, losing for example the stored notificationSecret and stopped flag.
	 */
	private static File getConfigFile(Context context){
		File cacheDir = context.getApplicationContext().getCacheDir();
		return new File( cacheDir, M2M_CONFIG_FILE);
	}

	public int getMonitorExpireSeconds() {
		return monitorExpireSeconds;
	}

	public void setMonitorExpireSeconds(int monitorExpireSeconds) {
		this.monitorExpireSeconds = monitorExpireSeconds;
	}


	public int getRefreshLocationTimeout() {
		return refreshLocationTimeout;
	}

	public void setRefreshLocationTimeout(int refreshLocationTimeout) {
		this.refreshLocationTimeout = refreshLocationTimeout;
	}

	public boolean  getDidEverStart() {
		return didEverStart ;
	}

	public void  setDidEverStart(boolean didEverStart) {
		this.didEverStart = didEverStart;
	}

	/**
	 * The checks run in a fixed order and the first one that fails becomes the logged reason. For
	 * example, stopped=true with instanceId=null logs "NO (stopped)". Starting needs stopped
	 * false, didEverStart true and a non-null instanceId.
	 */
	public boolean shouldStart() {
        boolean shouldStart = false;
        String reason = "";
		if ( stopped ) {
            reason = "stopped";
		} else if ( ! didEverStart ) {
            reason = "never started";
		} else if ( instanceId == null ) {
            reason = "instance id is null";
		} else {
		    shouldStart = true;
        }

		Log.v(TAG , "shouldStart() - M2M Service Config SHOULD START? " + " " +
					   ( shouldStart ? "YES" : "NO (" + reason + ")" ) );
		return shouldStart;
	}



	public int getMonitorMaxSleepInterval() {
		return monitorMaxSleepInterval;
	}

	public void setMonitorMaxSleepInterval(int monitorMaxSleepInterval) {
		this.monitorMaxSleepInterval = monitorMaxSleepInterval;
	}

	public int getMonitorPercentageDecay() {
		return monitorPercentageDecay;
	}

	public void setMonitorPercentageDecay(int monitorPercentageDecay) {
		this.monitorPercentageDecay = monitorPercentageDecay;
	}


	public boolean isWebviewDebugging() {
		return webviewDebugging;
	}

	public void setWebviewDebugging(boolean webviewDebugging) {
		this.webviewDebugging = webviewDebugging;
	}


	public void setNotificationChannelId(String notificationChannelId) {
		this.notificationChannelId = notificationChannelId;
	}

	public String getNotificationChannelId() {
		return notificationChannelId;
	}

	/**
	 * The boolean field is boxed on return. The setter unboxes its argument, so passing null
	 * throws NullPointerException.
	 */
	public Boolean isScanSyncEnabled() {
		return scanSyncEnabled;
	}

	public void setScanSyncEnabled(Boolean enabled) {
		this.scanSyncEnabled = enabled;
	}

	public boolean isMoatEnabled() {
		return moatEnabled;
	}

	public void setMoatEnabled(boolean moatEnabled) {
		this.moatEnabled = moatEnabled;
	}

	public boolean isAndroidLScanningDisabled() {
		return androidLScanningDisabled;
	}

	public void setAndroidLScanningDisabled(boolean androidLScanningDisabled) {
		this.androidLScanningDisabled = androidLScanningDisabled;
	}

	public void setScheduledScanJobsEnabled(boolean scheduledScanJobsEnabled) {
		this.scheduledScanJobsEnabled = scheduledScanJobsEnabled;
	}

	public boolean isScheduledScanJobsEnabled() {
		return scheduledScanJobsEnabled;
	}

	public void setLocationLogInterval(int locationLogInterval) {
		this.locationLogInterval = locationLogInterval;
	}

	public int getLocationLogInterval() {
		return locationLogInterval;

	}

	/**
	 * Keeps the given list itself, like the other list setters.
	 */
	public void setDeviceLogTypes(List<String> deviceLogTypes) {
		this.deviceLogTypes = deviceLogTypes;
	}

	public List<String> getDeviceLogTypes() {
		return deviceLogTypes;
	}

	public String getLogRequestUrlRegex() {

		return logRequestUrlRegex;
	}

	public void setLogRequestUrlRegex(String logRequestUrlRegex) {
		this.logRequestUrlRegex = logRequestUrlRegex;
	}


}
