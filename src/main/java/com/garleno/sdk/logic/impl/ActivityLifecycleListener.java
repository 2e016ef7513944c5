/*
 * Receives the Application's activity lifecycle callbacks and passes the resumed, paused and
 * destroyed events on to the ActivityStateTracker given at construction, which holds the
 * per-activity state. Each public callback first writes a debug log line. It returns early when
 * DexBridge.isSDKEnabled reports the SDK package id as disabled. Otherwise it wraps its matching
 * handle method in a StartTimeStats startMeasure/stopMeasure pair, and both calls use the same
 * descriptor string. The created, started and save-instance-state handlers are empty, and the
 * stopped handler only logs.
 */
package com.garleno.sdk.logic.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Application.ActivityLifecycleCallbacks exists from API level 14, and the tracker builds this
 * listener only when SDK_INT is at least that level.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

	/**
	 * The handlers below read this tracker's logger and call its onResumed, onPaused and
	 * onDestroyed, so it must be set before the listener is registered.
	 */
	final ActivityStateTracker tracker;

	ActivityLifecycleListener(ActivityStateTracker tracker) {
		// Java requires this(...) to be the first statement, so the logging and the StartTimeStats
		// lookup can only run inside an argument expression.
		this(tracker, logConstruction());
	}

	/**
	 * The measure starts through DexBridge and is closed with stopMeasure on the instance that
	 * logConstruction returned; both calls use one descriptor string so they pair up.
	 */
	private ActivityLifecycleListener(ActivityStateTracker tracker, StartTimeStats stats) {
		Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/logic/impl/b$1;-><init>(Lcom/garleno/sdk/logic/impl/b;)V");
		DexBridge.startMeasureIfSDKEnabled("com.garleno.ai.sdk|Lcom/garleno/sdk/logic/impl/b$1;-><init>(Lcom/garleno/sdk/logic/impl/b;)V");
		// The field is assigned between the start and the stop, so the measured span covers the
		// whole construction.
		this.tracker = tracker;
		stats.stopMeasure("Lcom/garleno/sdk/logic/impl/b$1;-><init>(Lcom/garleno/sdk/logic/impl/b;)V");
	}

	// Logs the construction before the chained constructor runs and hands it the timing stats.
	private static StartTimeStats logConstruction() {
		Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/logic/impl/b$1;-><init>(Lcom/garleno/sdk/logic/impl/b;)V");
		return StartTimeStats.getInstance();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/logic/impl/b$1;->onActivityCreated(Landroid/app/Activity;Landroid/os/Bundle;)V");
		// When the SDK is reported disabled, the event is neither timed nor forwarded, so the
		// tracker never sees it; the debug line above is still written.
		if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.garleno.ai.sdk",
				"Lcom/garleno/sdk/logic/impl/b$1;->onActivityCreated(Landroid/app/Activity;Landroid/os/Bundle;)V");
		// There is no finally block, so an exception from the handler skips stopMeasure for this
		// descriptor.
		handleActivityCreated(activity, savedInstanceState);
		instance.stopMeasure("Lcom/garleno/sdk/logic/impl/b$1;->onActivityCreated(Landroid/app/Activity;Landroid/os/Bundle;)V");
	}

	@Override
	public void onActivityStarted(Activity activity) {
		Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/logic/impl/b$1;->onActivityStarted(Landroid/app/Activity;)V");
		if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.garleno.ai.sdk",
				"Lcom/garleno/sdk/logic/impl/b$1;->onActivityStarted(Landroid/app/Activity;)V");
		handleActivityStarted(activity);
		instance.stopMeasure("Lcom/garleno/sdk/logic/impl/b$1;->onActivityStarted(Landroid/app/Activity;)V");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/logic/impl/b$1;->onActivityResumed(Landroid/app/Activity;)V");
		if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.garleno.ai.sdk",
				"Lcom/garleno/sdk/logic/impl/b$1;->onActivityResumed(Landroid/app/Activity;)V");
		// A resume replaces the tracker's pending check, so a pause followed quickly by a resume
		// ends with the resume's check deciding.
		handleActivityResumed(activity);
		instance.stopMeasure("Lcom/garleno/sdk/logic/impl/b$1;->onActivityResumed(Landroid/app/Activity;)V");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/logic/impl/b$1;->onActivityPaused(Landroid/app/Activity;)V");
		if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.garleno.ai.sdk",
				"Lcom/garleno/sdk/logic/impl/b$1;->onActivityPaused(Landroid/app/Activity;)V");
		// Every pause reschedules the tracker's 500 ms check, so a burst of pauses during an
		// activity switch produces only one verdict.
		handleActivityPaused(activity);
		instance.stopMeasure("Lcom/garleno/sdk/logic/impl/b$1;->onActivityPaused(Landroid/app/Activity;)V");
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/logic/impl/b$1;->onActivityStopped(Landroid/app/Activity;)V");
		if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.garleno.ai.sdk",
				"Lcom/garleno/sdk/logic/impl/b$1;->onActivityStopped(Landroid/app/Activity;)V");
		handleActivityStopped(activity);
		instance.stopMeasure("Lcom/garleno/sdk/logic/impl/b$1;->onActivityStopped(Landroid/app/Activity;)V");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/logic/impl/b$1;->onActivitySaveInstanceState(Landroid/app/Activity;Landroid/os/Bundle;)V");
		if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.garleno.ai.sdk",
				"Lcom/garleno/sdk/logic/impl/b$1;->onActivitySaveInstanceState(Landroid/app/Activity;Landroid/os/Bundle;)V");
		handleActivitySaveInstanceState(activity, outState);
		instance.stopMeasure("Lcom/garleno/sdk/logic/impl/b$1;->onActivitySaveInstanceState(Landroid/app/Activity;Landroid/os/Bundle;)V");
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/logic/impl/b$1;->onActivityDestroyed(Landroid/app/Activity;)V");
		if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.garleno.ai.sdk",
				"Lcom/garleno/sdk/logic/impl/b$1;->onActivityDestroyed(Landroid/app/Activity;)V");
		// Forwarding the destroy removes the activity's entry, and an empty map later yields state
		// 3.
		handleActivityDestroyed(activity);
		instance.stopMeasure("Lcom/garleno/sdk/logic/impl/b$1;->onActivityDestroyed(Landroid/app/Activity;)V");
	}

	/**
	 * Created, started and save-instance-state events are timed but change nothing in the tracker,
	 * so an activity first enters the map on its first resume.
	 */
	public void handleActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	public void handleActivityDestroyed(Activity activity) {
		// Unlike the other handlers' fixed messages, this log line names the activity's simple
		// class.
		tracker.logger.log(ActivityStateTracker.TAG, "onActivityDestroyed " + activity.getClass().getSimpleName());
		tracker.onDestroyed(activity);
	}

	public void handleActivityPaused(Activity activity) {
		tracker.logger.log(ActivityStateTracker.TAG, "onActivityPaused");
		tracker.onPaused(activity);
	}

	public void handleActivityResumed(Activity activity) {
		tracker.logger.log(ActivityStateTracker.TAG, "onActivityResumed");
		tracker.onResumed(activity);
	}

	public void handleActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void handleActivityStarted(Activity activity) {
	}

	public void handleActivityStopped(Activity activity) {
		// A stop only logs, so the activity keeps its paused value (2) in the tracker until it is
		// destroyed.
		tracker.logger.log(ActivityStateTracker.TAG, "onActivityStopped");
	}
}
