/*
 * Downloads an app's ad manifest in the background and keeps it current. loadManifestInit sends
 * bootstrap metrics and asks the init host whether the device ID may be tracked, then calls
 * loadManifest. That fetches the manifest, deletes stored assets it no longer defines, posts
 * loaded events and schedules a new bootstrap after the manifest's TTL. Both paths run on new
 * threads and share the attempts counter, so failures in either lengthen the retry delay, which
 * grows by 20 seconds per failure until the limit stops scheduling.
 */
package com.pelmevex.android.core;

import android.content.Context;

import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.network.AdServerService;
import com.pelmevex.android.network.ManifestService;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.storagemanager.StorageManagerImpl;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;
import com.safedk.android.internal.partials.PelmeVexFilesBridge;
import com.safedk.android.internal.partials.PelmeVexThreadBridge;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ManifestLoader {

	private Context context;
	private String baseURL;
	private String appID;
	private Manifest manifest;
	private IAdEventsListener listener;
	
	/**
	 * Shared by both retry paths: a failure schedules a retry only while attempts, after its
	 * increment, is at most maxRetry, so each path gets ten retries.
	 */
	int maxRetry = 10;
	int attempts = 0;

	/** hosts of the bootstrap and metrics calls (PelmevexAPI.setHosts) */
	public static String initURL = "https://mobile.adsdk.example/init/";
	/**
	 * Every tracking request below starts from this value, read at send time, so replacing it
	 * redirects later metrics.
	 */
	public static String metricsURL = "https://metrics.adsdk.example/v2/metrics/";
	
	public ManifestLoader(Context context, String baseURL, String appID, IAdEventsListener eventsListener) {
		this.context = context;
		this.baseURL = baseURL;
		this.appID = appID;
		this.listener = eventsListener;
	}
	
	/**
	 * Without a network connection or usable credentials it skips the bootstrap calls and goes
	 * straight to a delayed retry.
	 */
	public void loadManifestInit() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (!Utils.isNetworkConnected(context)
						|| !areManifestCredentialsValid()) {
					Loggy.manifest("Failed to download loadManifestInit: ");
					// The delay uses attempts before the increment: 0 seconds on the first
					// failure, then 20, 40, up to 180 on the tenth; after that attempts reaches 11
					// and nothing more is scheduled.
					attemptToLoadManifestInit(20 * attempts++);
					return;
				}
				
				try {
					sendTrackingEventForBootStrapRequested();
					boolean trackable = canTrackDeviceID();
					Device.getInstance().getTrackStatus(trackable);
					sendTrackingEventForOnBootstrapReturned(String.valueOf(trackable));
					// Resets the counter so manifest download failures get the full delay series
					// starting from zero.
					maxRetry = 10;
					attempts = 0;
					loadManifest();
				} catch (Exception e) {
					Loggy.manifest("Failed to download loadManifestInit: ", e);
					attemptToLoadManifestInit(20 * attempts++);
				}
	
			}

		};
		PelmeVexThreadBridge.threadStart(thread);
	}
	
	/**
	 * Returns false when the response lacks "canTrack" or the call fails; a null response also
	 * ends in the catch, through the NullPointerException from has, and any failure is reported as
	 * OnBootstrapFailed with its message.
	 */
	private boolean canTrackDeviceID() {
		boolean canTrack = false;
		JSONObject obj;
		try {
			obj = ManifestService.canTrackID(initURL, appID, context);
			if(obj.has("canTrack")) {
				canTrack = obj.getBoolean("canTrack");
			}
		} catch (Exception e) {
			try {
				sendTrackingEventForOnBootstrapFailed(e.getMessage());
			} catch (Exception e1) {
			}
		}
		return canTrack;
	}
	
	/**
	 * A fresh executor is made per retry and shut down at once; shutdown still lets the task
	 * already scheduled run after its delay, and then the pool's threads end.
	 */
	private void attemptToLoadManifestInit(final long delayInSeconds) {
		// allow retry a few times
		if (attempts <= maxRetry) {

			// Schedule retry
			ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(
					4);

			/* Re-attempt a few times */
			scheduler.schedule(new Runnable() {
				@Override
				public void run() {
					loadManifestInit();
				}
			}, delayInSeconds, TimeUnit.SECONDS);
			scheduler.shutdown();

		}
	}
	
	/**
	 * A null manifest or any exception schedules a redownload with the same growing delays as the
	 * bootstrap path.
	 */
	public void loadManifest() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (!Utils.isNetworkConnected(context)
						|| !areManifestCredentialsValid()) {
					attemptToRedownloadManifest(20 * attempts++);
					return;
				}
				
				try {
					sendTrackingEventForOnManifestRequested();
					
					fetchManifest();
					if (manifest != null) {
						reconcileAssetDifferences();
						sendTrackingEventsForManifestLoaded();

						attempts = 0;
						// After success the counter resets and a new bootstrap is scheduled after
						// the manifest's TTL, taken as seconds, so the manifest refreshes
						// periodically and the listener's onStarted fires after every successful
						// load.
						attemptToLoadManifestInit(manifest.getTTL());
						if(listener != null) {
							listener.onStarted("");
						}
					} else {
						attemptToRedownloadManifest(20 * attempts++);
					}
					
				} catch (Exception e) {
					Loggy.manifest("Failed to download manifest: ", e);
					attemptToRedownloadManifest(20 * attempts++);
				}
	
			}
	
		};
		PelmeVexThreadBridge.threadStart(thread);
	}

	/**
	 * Passes when either the base URL or the app ID is a valid string.
	 */
	private boolean areManifestCredentialsValid() {
		return Utils.isValidString(baseURL) || Utils.isValidString(appID);
	}

	/**
	 * The field is cleared first, so a null download leaves it null, which loadManifest treats as
	 * failure; readers of getManifest also see null while a fetch is under way.
	 */
	private Manifest fetchManifest() throws JSONException {
		manifest = null;
		JSONObject doc = ManifestService
				.downloadManifest(baseURL, appID, context);

		if (doc != null) {
			manifest = new Manifest();
			manifest.read(doc);
		}

		return manifest;
	}
	
	/**
	 * Deletes each file in the asset folder whose name is not an asset ID in the new manifest; a
	 * missing folder or an empty listing leaves storage untouched.
	 */
	private void reconcileAssetDifferences() {
		File basePath = StorageManagerImpl.getInstance(context).getAssetBasePath();
		if(basePath==null || !PelmeVexFilesBridge.fileExists(basePath))
			return;
		Loggy.manifest("reconciling assets in base path: " + basePath);
		File[] files = PelmeVexFilesBridge.fileListFiles(basePath);
		if (files==null || files.length <= 0) {
			return;
		}
		for (File file : files) {
			/*
			 * delete stored assets that the manifest no longer defines
			 */
			String id = PelmeVexFilesBridge.fileGetName(file);
			if(id!=null) {
				if (!manifest.isAssetDefined(id)) {
					PelmeVexFilesBridge.fileDelete(file);
				}
			}
		}
	}

	/**
	 * Posts three events in this order on every successful load, refreshes included.
	 */
	private void sendTrackingEventsForManifestLoaded() {
		TrackerManager.getInstance().postEvent(
				"OnInit", "", null);

		TrackerManager.getInstance().postEvent(
				"OnManifestLoaded", "ext", null);
		
		TrackerManager.getInstance().postEvent(
				"OnStarted", "ext", null);
	}
	
	/**
	 * The app ID is appended straight after mbrixAppKey=, and each request carries the action
	 * name, the epoch time and the session ID, with mbrixValue left empty here.
	 */
	private void sendTrackingEventForBootStrapRequested() throws Exception {
		String baseUrl = metricsURL + "?adsvrLineItemID=&adsvrAdvertiserID=&adsvrOrderID=&adsvrCreativeID=&adsvrPropertyAdUnit=&adsvrZoneAdUnit=&mbrixAppKey=";
		
		String params = appID+"&mbrixDeviceID=&mbrixVideoDuration=&mbrixHost=&mbrixSDKVersion=1.8.3&mbrixSDKBuild=001&mbrixOS=Android&mbrixPlatform=&mbrixAction=OnBootstrapRequested&mbrixClientTimeStamp="+Utils.getEpochTime()+"&mbrixClientWidth=&mbrixClientHeight=&mbrixAppSession="+App.getInstance().getSessionId()+"&mbrixValue=";
		String requestURL = baseUrl+params;
		AdServerService.getAdFromAdServer(requestURL);
	}

	private void sendTrackingEventForOnBootstrapReturned(String canTrack) throws Exception {
		String baseUrl = metricsURL + "?adsvrLineItemID=&adsvrAdvertiserID=&adsvrOrderID=&adsvrCreativeID=&adsvrPropertyAdUnit=&adsvrZoneAdUnit=&mbrixAppKey=";
		
		String params = appID+"&mbrixDeviceID=&mbrixVideoDuration=&mbrixHost=&mbrixSDKVersion=1.8.3&mbrixSDKBuild=001&mbrixOS=Android&mbrixPlatform=&mbrixAction=OnBootstrapReturned&mbrixClientTimeStamp="+Utils.getEpochTime()+"&mbrixClientWidth=&mbrixClientHeight=&mbrixAppSession="+App.getInstance().getSessionId()+"&mbrixValue=";
		// mbrixValue receives the tracking flag as text, "true" or "false".
		if(canTrack != null && !canTrack.isEmpty()) {
			params = params + canTrack;
		}
		String requestURL = baseUrl+params;
		AdServerService.getAdFromAdServer(requestURL);
	}

	private void sendTrackingEventForOnBootstrapFailed(String message) throws Exception {
		String baseUrl = metricsURL + "?adsvrLineItemID=&adsvrAdvertiserID=&adsvrOrderID=&adsvrCreativeID=&adsvrPropertyAdUnit=&adsvrZoneAdUnit=&mbrixAppKey=";
		
		String params = appID+"&mbrixDeviceID=&mbrixVideoDuration=&mbrixHost=&mbrixSDKVersion=1.8.3&mbrixSDKBuild=001&mbrixOS=Android&mbrixPlatform=&mbrixAction=OnBootstrapFailed&mbrixClientTimeStamp="+Utils.getEpochTime()+"&mbrixClientWidth=&mbrixClientHeight=&mbrixAppSession="+App.getInstance().getSessionId()+"&mbrixValue=";
		if(message != null && !message.isEmpty()) {
			// The exception message is URL-encoded as UTF-8 because it can contain spaces and
			// symbols; a null or empty message leaves mbrixValue blank.
			params = params + URLEncoder.encode(message, "UTF-8");
		}
		String requestURL = baseUrl+params;
		AdServerService.getAdFromAdServer(requestURL);
	}
	
	private void sendTrackingEventForOnManifestRequested() throws Exception {
		String baseUrl = metricsURL + "?adsvrLineItemID=&adsvrAdvertiserID=&adsvrOrderID=&adsvrCreativeID=&adsvrPropertyAdUnit=&adsvrZoneAdUnit=&mbrixAppKey=";
		
		String params = appID+"&mbrixDeviceID=&mbrixVideoDuration=&mbrixHost=&mbrixSDKVersion=1.8.3&mbrixSDKBuild=001&mbrixOS=Android&mbrixPlatform=&mbrixAction=OnManifestRequested&mbrixClientTimeStamp="+Utils.getEpochTime()+"&mbrixClientWidth=&mbrixClientHeight=&mbrixAppSession="+App.getInstance().getSessionId()+"&mbrixValue=";
		String requestURL = baseUrl+params;
		AdServerService.getAdFromAdServer(requestURL);
	}
	
	/**
	 * Works like attemptToLoadManifestInit with the same shared counter and limit, but the delayed
	 * task reruns loadManifest instead of the bootstrap.
	 */
	private void attemptToRedownloadManifest(final long delayInSeconds) {
		// allow retry a few times
		if (attempts <= maxRetry) {

			// Schedule retry
			ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(
					4);

			/* Re-attempt a few times */
			scheduler.schedule(new Runnable() {
				@Override
				public void run() {
					loadManifest();
				}
			}, delayInSeconds, TimeUnit.SECONDS);
			scheduler.shutdown();

		}
	}
	
	/**
	 * Null before the first successful download and during each refetch, since fetchManifest
	 * clears the field before downloading.
	 */
	public Manifest getManifest() {
		return this.manifest;
	}
	
}
