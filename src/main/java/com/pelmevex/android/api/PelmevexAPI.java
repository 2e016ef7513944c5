/*
 * Public facade: each call is logged and passed to the PelmeVex singleton, with initialize
 * switching to the application context. The static setters change logging and the ManifestLoader
 * hosts for the whole process.
 */
package com.pelmevex.android.api;

import android.content.Context;

import com.pelmevex.android.core.ManifestLoader;
import com.pelmevex.android.core.PelmeVex;
import com.pelmevex.android.utils.Loggy;

public class PelmevexAPI implements IPelmevexAPI {

	private static PelmevexAPI instance;

	public static synchronized IPelmevexAPI getInstance() {
		if (instance == null) {
			instance = new PelmevexAPI();
		}
		return instance;
	}

	public static void setDebug(boolean debug) {
		Loggy.Enabled = debug;
	}

	/**
	 * points the bootstrap and metrics calls at the given hosts
	 */
	public static void setHosts(String initURL, String metricsURL) {
		// Static fields, so every loader in the process shares these hosts.
		ManifestLoader.initURL = initURL;
		ManifestLoader.metricsURL = metricsURL;
	}

	@Override
	public void initialize(Context context, String baseURL, String appID, IAdEventsListener listener) {
		Loggy.API("initialize " + baseURL + " " + appID);
		// Only the application context reaches the core, so passing an Activity does not keep that
		// Activity referenced there.
		PelmeVex.getInstance().initialize(context.getApplicationContext(), baseURL, appID, listener);
	}

	@Override
	public void load(Context context, String zone) {
		Loggy.API("load " + zone);
		PelmeVex.getInstance().load(zone);
	}

	@Override
	public void show(Context context, String zone) {
		Loggy.API("show " + zone);
		PelmeVex.getInstance().show(context, zone);
	}
}
