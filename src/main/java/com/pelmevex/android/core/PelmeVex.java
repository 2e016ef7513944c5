/*
 * Central singleton the public API delegates to. initialize stores the context and listener, sets
 * device and app properties, registers the script types and starts the manifest load, so load
 * depends on it. load checks the zone against the manifest and starts an Adloader; show remembers
 * the zone's AdState and opens AdViewActivity. The class implements IAdEventsListener itself and
 * forwards each event to the app's listener through a main-looper Handler.
 */
package com.pelmevex.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pelmevex.android.adviewfuncs.DelegateFuncs;
import com.pelmevex.android.adviewfuncs.VideoFuncs;
import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.scripting.ScriptManager;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.workflow.AdState;

/**
 * The SDK core: holds the manifest loader and the app's listener, loads and shows zones. Events
 * reach the listener on the main thread.
 */
public class PelmeVex implements IAdEventsListener {

	private static PelmeVex instance;

	private Context context;
	private ManifestLoader manifestLoader;
	private IAdEventsListener listener;
	private AdState showing;
	/**
	 * Bound to the main looper when constructed, so events reach the app on the main thread
	 * whatever thread raised them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized PelmeVex getInstance() {
		if (instance == null) {
			instance = new PelmeVex();
		}
		return instance;
	}

	public void initialize(Context context, String baseURL, String appID, IAdEventsListener listener) {
		this.context = context;
		this.listener = listener;
		Device.getInstance().setDeviceProperties(context);
		App.getInstance().setAppProperties(context, appID);
		// Both script types are registered under the same name, mbrix.
		ScriptManager.getInstance().register("mbrix", DelegateFuncs.class);
		ScriptManager.getInstance().register("mbrix", VideoFuncs.class);
		manifestLoader = new ManifestLoader(context, baseURL, appID, this);
		manifestLoader.loadManifestInit();
	}

	public Context getContext() {
		return context;
	}

	public void load(String zone) {
		// A load before initialize finds no loader and reports the zone unavailable instead of
		// throwing.
		Manifest manifest = manifestLoader == null ? null : manifestLoader.getManifest();
		if (manifest == null || !manifest.hasZone(zone)) {
			Loggy.API("zone not in manifest: " + zone);
			onAdUnavailable(zone);
			return;
		}
		new Adloader(manifest).downloadAd(zone);
	}

	public void show(Context from, String zone) {
		// Stored so appWillEnterBackground can report the click; it holds whatever Macros returns
		// for the zone.
		showing = getByZone(zone);
		Intent intent = new Intent(from, AdViewActivity.class);
		intent.putExtra("adunit", zone);
		// A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!(from instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
		// onAdShown is sent right after startActivity, before the screen has appeared.
		onAdShown(zone);
	}

	public AdState getByZone(String zone) {
		return Macros.getInstance().getStateForZone(zone);
	}

	public void appWillEnterForeground() {
		Loggy.API("foreground");
	}

	/**
	 * The ad's activity pauses when a click opens another screen: the click is reported then.
	 */
	public void appWillEnterBackground() {
		if (showing != null) {
			showing.reportClick();
		}
	}

	private void post(Runnable event) {
		// With no listener the event is dropped, not queued, so events raised before initialize
		// are lost.
		if (listener != null) {
			handler.post(event);
		}
	}

	@Override
	public void onStarted(final String zone) {
		// The runnable reads listener when it runs on the main thread, not when it is posted.
		post(new Runnable() { public void run() { listener.onStarted(zone); } });
	}

	@Override
	public void onAdReady(final String zone) {
		post(new Runnable() { public void run() { listener.onAdReady(zone); } });
	}

	@Override
	public void onAdUnavailable(final String zone) {
		post(new Runnable() { public void run() { listener.onAdUnavailable(zone); } });
	}

	@Override
	public void onAdShown(final String zone) {
		post(new Runnable() { public void run() { listener.onAdShown(zone); } });
	}

	@Override
	public void onAdClicked(final String zone) {
		post(new Runnable() { public void run() { listener.onAdClicked(zone); } });
	}

	@Override
	public void onAdClosed(final String zone) {
		post(new Runnable() { public void run() { listener.onAdClosed(zone); } });
	}

	@Override
	public void onAdRewardConfirmation(final String zone) {
		post(new Runnable() { public void run() { listener.onAdRewardConfirmation(zone); } });
	}
}
