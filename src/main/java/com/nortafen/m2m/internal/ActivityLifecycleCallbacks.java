/*
 * Receives Android activity lifecycle callbacks and turns them into SDK foreground and background
 * events. Each on... override logs, returns at once if DexBridge reports the com.nortafen.m2m SDK
 * disabled, and otherwise wraps the matching handle... method in a StartTimeStats start/stop
 * measurement. The handlers keep State's current activity and context up to date, skipping
 * M2MWebViewActivity. After a start or stop they ask State whether the app as a whole switched to
 * foreground or background. On such a switch, and only if location permission is held,
 * M2MServiceUtil is told, using the context stored in State.
 */
package com.nortafen.m2m.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.webview.M2MWebViewActivity;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * This handles all app foreground and background handling.
 */
public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
	
	/**
	 * Set only by the static initializer when the SDK is enabled; otherwise it stays null.
	 */
	private static String TAG;

	static {
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;-><clinit>()V");
		// initTag runs inside a measurement only when the SDK is enabled, so a disabled SDK gets
		// no measurement and no tag.
		if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;-><clinit>()V");
			initTag();
			instance.stopMeasure("Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;-><clinit>()V");
		}
	}

	/**
	 * The argument executionStats() is evaluated first, so its log line comes before the private
	 * constructor body, which starts the measurement that the stopMeasure below then closes.
	 */
	public ActivityLifecycleCallbacks() {
		this(executionStats());
		StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;-><init>()V");
	}

	/**
	 * The stats argument is unused; it only gives this constructor a distinct signature, and the
	 * boolean from startMeasureIfSDKEnabled is ignored.
	 */
	private ActivityLifecycleCallbacks(StartTimeStats stats) {
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;-><init>()V");
		DexBridge.startMeasureIfSDKEnabled("com.nortafen.m2m|Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;-><init>()V");
	}

	// Logs the constructor execution and returns the measuring instance
	private static StartTimeStats executionStats() {
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;-><init>()V");
		return StartTimeStats.getInstance();
	}

	/**
	 * Builds "inmarket.ActivityLifecycleCallbacks", since getSimpleName drops the package.
	 */
	static void initTag() {
		TAG = "inmarket." + ActivityLifecycleCallbacks.class.getSimpleName();
	}

	// Activity started
	public void handleActivityStarted(Activity activity) {
		// isAssignableFrom also matches subclasses, so neither M2MWebViewActivity nor any class
		// extending it ever becomes the current activity or the stored context.
		if (! M2MWebViewActivity.class.isAssignableFrom(activity.getClass())) {
			State.singleton().setCurrentActivity(activity);
			State.singleton().setContext(activity);
		}
		Log.PUB_INFO.i("inmarket.M2M", "onActivityStart");
		// The check runs on every start, but onForeground fires only when State reports the app as
		// foreground; that rule is decided inside State.
		if (State.singleton().isForeground(activity)) {
			Log.PUB_INFO.i("inmarket.M2M", "App is In ForeGround");
			onForeground();
		}
	}

	/**
	 * Resume repeats the registration done on start, so the current activity is set again after
	 * handleActivityPaused cleared it, for example when an activity returns to the top.
	 */
	public void handleActivityResumed(Activity activity) {
		
		if (! M2MWebViewActivity.class.isAssignableFrom(activity.getClass())) {
			State.singleton().setCurrentActivity(activity);
			State.singleton().setContext(activity);
		}
	}

	public void handleActivityPaused(Activity activity) {
		// Cleared on pause for any activity, M2MWebViewActivity included; the stored context is
		// left as it was.
		State.singleton().setCurrentActivity(null);
	}

	public void handleActivityStopped(Activity activity) {
		Log.PUB_INFO.i("inmarket.M2M", "onActivityStop");
		// Mirrors the foreground check in handleActivityStarted; onBackground fires only when
		// State reports the switch.
		if (State.singleton().isBackground(activity)) {
			Log.PUB_INFO.i("inmarket.M2M", "App is In Background");
			onBackground();
		}
	}

	/**
	 * This and the two empty handlers below are still reached through their on... wrappers, so
	 * those callbacks are measured even though nothing else happens.
	 */
	public void handleActivitySaveInstanceState(Activity activity, Bundle outState) {
		
	}

	public void handleActivityDestroyed(Activity activity) {
		
	}

	public void handleActivityCreated(Activity activity, Bundle savedInstanceState) {
		
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityCreated(Landroid/app/Activity;Landroid/os/Bundle;)V");
		// With the SDK disabled the callback returns before measuring or handling, so no state
		// changes; each callback below opens with the same guard.
		if (! DexBridge.isSDKEnabled("com.nortafen.m2m"))
			return;

		// Start and stop use the same signature string to bracket the handler; a handler that
		// throws leaves stopMeasure uncalled.
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityCreated(Landroid/app/Activity;Landroid/os/Bundle;)V");
		handleActivityCreated(activity, savedInstanceState);
		instance.stopMeasure("Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityCreated(Landroid/app/Activity;Landroid/os/Bundle;)V");
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityDestroyed(Landroid/app/Activity;)V");
		if (! DexBridge.isSDKEnabled("com.nortafen.m2m"))
			return;

		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityDestroyed(Landroid/app/Activity;)V");
		handleActivityDestroyed(activity);
		instance.stopMeasure("Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityDestroyed(Landroid/app/Activity;)V");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityPaused(Landroid/app/Activity;)V");
		if (! DexBridge.isSDKEnabled("com.nortafen.m2m"))
			return;

		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityPaused(Landroid/app/Activity;)V");
		handleActivityPaused(activity);
		instance.stopMeasure("Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityPaused(Landroid/app/Activity;)V");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityResumed(Landroid/app/Activity;)V");
		if (! DexBridge.isSDKEnabled("com.nortafen.m2m"))
			return;

		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityResumed(Landroid/app/Activity;)V");
		handleActivityResumed(activity);
		instance.stopMeasure("Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityResumed(Landroid/app/Activity;)V");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivitySaveInstanceState(Landroid/app/Activity;Landroid/os/Bundle;)V");
		if (! DexBridge.isSDKEnabled("com.nortafen.m2m"))
			return;

		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivitySaveInstanceState(Landroid/app/Activity;Landroid/os/Bundle;)V");
		handleActivitySaveInstanceState(activity, outState);
		instance.stopMeasure("Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivitySaveInstanceState(Landroid/app/Activity;Landroid/os/Bundle;)V");
	}

	@Override
	public void onActivityStarted(Activity activity) {
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityStarted(Landroid/app/Activity;)V");
		if (! DexBridge.isSDKEnabled("com.nortafen.m2m"))
			return;

		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityStarted(Landroid/app/Activity;)V");
		handleActivityStarted(activity);
		instance.stopMeasure("Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityStarted(Landroid/app/Activity;)V");
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityStopped(Landroid/app/Activity;)V");
		if (! DexBridge.isSDKEnabled("com.nortafen.m2m"))
			return;

		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityStopped(Landroid/app/Activity;)V");
		handleActivityStopped(activity);
		instance.stopMeasure("Lcom/nortafen/m2m/internal/ActivityLifecycleCallbacks;->onActivityStopped(Landroid/app/Activity;)V");
	}

	private static void onForeground() {
		// Without location permission the foreground event is dropped; nothing in this class
		// replays it later.
		if (! M2MBeaconMonitor.checkLocationPermission())
			return;

		// State must already hold a context, set by handleActivityStarted or
		// handleActivityResumed, or getContext throws.
		M2MServiceUtil.onForeground(getContext());
	}

	private static void onBackground() {
		if (! M2MBeaconMonitor.checkLocationPermission())
			return;

		// Same permission gate and context requirement as onForeground.
		M2MServiceUtil.onBackground(getContext());
	}

	/**
	 * Returns the context this class stores: the last activity, other than M2MWebViewActivity,
	 * that was started or resumed.
	 */
	private static Context getContext() {
		Context context = State.singleton().getContext();
		if (context != null) {
			return context;
		}

		// Unchecked, so it passes out through handleActivityStarted or handleActivityStopped and
		// the lifecycle callback that called it.
		throw new RuntimeException("M2MBeaconMonitor.setContext() must be called first.");
	}
}
