/*
 * Keeps a map from per-activity keys to the last lifecycle value seen, and derives one overall
 * state from it, starting at -1. The constructor registers an ActivityLifecycleListener when the
 * application context is an Application and the API level is at least 14, and unregister removes
 * it under the same conditions. Each resume, pause or destroy updates the map under lock, cancels
 * the previously posted check and posts a new one 500 ms later on the given Handler. As a result,
 * only the last event in a burst decides. The check sets 1 when any value is resumed, 2 when no
 * value differs from paused, and 3 when the map is empty.
 */
package com.garleno.sdk.logic.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class ActivityStateTracker {
    /**
     * The listener's handlers pass this tag to the injected logger.
     */
    static final String TAG = "b";

	static {
		// staticInit runs, timed, only when the SDK is reported enabled during class
		// initialization.
		Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/logic/impl/b;-><clinit>()V");
		if (DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/logic/impl/b;-><clinit>()V");
			staticInit();
			instance.stopMeasure("Lcom/garleno/sdk/logic/impl/b;-><clinit>()V");
		}
	}

	private final Handler handler;
	final com.garleno.sdk.logic.Logger logger;
	private final Context context;

	private Object lifecycleCallbacks;
	// Activity key -> state: 1 = resumed, 2 = paused
	private Map<String, Integer> activityStates;
	/**
	 * Guards every read and write of activityStates, including the loops inside the posted checks.
	 */
	private final Object lock = new Object();

	/**
	 * Holds the last posted check so that the next event can cancel it before posting its own.
	 */
	private Runnable pendingCheck;

	/**
	 * Stays -1 until a posted check first calls setState, then takes the values 1, 2 or 3.
	 */
	private int state = -1;

	@SuppressLint("NewApi")
	public ActivityStateTracker(Context context, Handler handler, com.garleno.sdk.logic.Logger logger) {
		this.context = context;
		this.logger = logger;
		this.handler = handler;

		activityStates = new HashMap<String, Integer>();

		// Both conditions are needed before the cast below: registerActivityLifecycleCallbacks
		// requires API 14, and the application context must really be an Application.
		if (Application.class.isAssignableFrom(context.getApplicationContext().getClass()) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			lifecycleCallbacks = new ActivityLifecycleListener(this);

			Application application = (Application) context.getApplicationContext();
			if (lifecycleCallbacks != null) {
				application.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) lifecycleCallbacks);
			}
		}
	}

	/**
	 * Logs every verification, even a repeated one, but assigns only when the value changes;
	 * nothing else is notified.
	 */
	private void setState(final int state) {
		Log.i(ActivityStateTracker.class.getSimpleName(), "On state verified " + state);
		if (this.state == state) {
			return;
		}
		this.state = state;
	}

	final void onPaused(Activity activity) {
		final String key = activityKey(activity);
		synchronized (lock) {
			activityStates.put(key, 2);
		}

		if (pendingCheck != null) {
			handler.removeCallbacks(pendingCheck);
		}

		pendingCheck = new Runnable() {

			@Override
			public void run() {
				synchronized (lock) {
					boolean theyArePaused = true;
					// Any non-paused value clears the flag. For example, values {2, 1} leave the
					// state unchanged, while an empty map leaves the flag true and sets 2.
					for (int state : activityStates.values()) {
						if (state != 2) {
							theyArePaused = false;
						}
					}

					if (theyArePaused) {
						setState(2);
					}
				}
			}
		};
		// The 500 ms delay lets a following resume or destroy cancel this check before it runs.
		handler.postDelayed(pendingCheck, 500);
	}

	final void onDestroyed(Activity activity) {
		final String key = activityKey(activity);
		synchronized (lock) {
			activityStates.remove(key);
		}

		if (pendingCheck != null) {
			handler.removeCallbacks(pendingCheck);
		}

		pendingCheck = new Runnable() {

			@Override
			public void run() {
				// This check runs only if no newer event replaced it; while entries remain, the
				// state is left as it is.
				synchronized (lock) {
					// 3 = no tracked activity left
					if (activityStates.isEmpty()) {
						setState(3);
					}
				}
			}
		};

		handler.postDelayed(pendingCheck, 500);
	}

	private static String activityKey(Activity activity) {
		// The key joins the simple class name and hashCode, so two instances of one activity class
		// get separate entries unless their hash codes are equal.
		return activity.getClass().getSimpleName() + activity.hashCode();
	}

	static void staticInit() {
	}

	public void unregister() {
		// Mirrors the constructor's conditions, so it removes only a listener that could have been
		// registered.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && Application.class.isAssignableFrom(context.getApplicationContext().getClass())) {
			if (lifecycleCallbacks != null) {
				((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) lifecycleCallbacks);
			}
		}
	}

	public void onResumed(Activity activity) {
		final String key = activityKey(activity);
		synchronized (lock) {
			activityStates.put(key, 1);
		}

		if (pendingCheck != null) {
			handler.removeCallbacks(pendingCheck);
		}

		pendingCheck = new Runnable() {

			@Override
			public void run() {
				synchronized (lock) {
					boolean theyArePaused = false;
					// The loop stops at the first resumed value; despite its name, the flag here
					// being true means some activity is resumed.
					for (int state : activityStates.values()) {
						if (state == 1) {
							theyArePaused = true;
							break;
						}
					}

					if (theyArePaused) {
						setState(1);
					}
				}
			}
		};

		handler.postDelayed(pendingCheck, 500);
	}
}
