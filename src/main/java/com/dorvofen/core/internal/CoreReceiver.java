/*
 * Reacts to connectivity broadcasts: on connect it flushes queued analytics events unless
 * CoreService is already running, and on disconnect it stops a running CoreService. Every received
 * intent is then passed on to the core module manager. The static wrappers log each platform call
 * and return early on a null argument.
 */
package com.dorvofen.core.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Parcelable;

import com.dorvofen.core.AnalyticsUtils;
import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.PwLog;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * BroadcastReceiver which handles device events relating to the SDK.
 */
public class CoreReceiver extends BroadcastReceiver {
	private static final String TAG = "CoreReceiver";
	
	/**
	 * Fully qualified class name, built from the runtime package, so it follows the class if the
	 * package changes.
	 */
	public final static String FULL_NAME = CoreReceiver.class.getPackage().getName() + ".CoreReceiver";
	
	/**
	 * Default constructor
	 */
	public CoreReceiver() {
		super();
	}

	/*
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only connectivity-change broadcasts are read for network state; other actions skip
		// straight to forwarding.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(safedk_Intent_getAction(intent))) {
			NetworkInfo networkInfo = (NetworkInfo) safedk_Intent_getParcelableExtra(intent,
					ConnectivityManager.EXTRA_NETWORK_INFO);
			State curState = networkInfo.getState();
			onReceiveState(context, curState);
		}
		// Runs for every intent, connectivity or not, after any state handling above.
		PwCoreModule.getInstance().getCoreModuleManager().onReceive(context, intent);
	}
	
	/**
	 * A convenience method for dealing with a {@link State} object, directly
	 * @param context A context.
	 * @param state a {@link State} to manage.
	 */
	public void onReceiveState(Context context, State state) {
		// States other than CONNECTED and DISCONNECTED, such as CONNECTING, do nothing here.
		if(state.equals(NetworkInfo.State.CONNECTED)) {
			PwLog.d(TAG,"Received Network state connected");
			if (!CoreService.isRunning()) {
				AnalyticsUtils.flushEvents(context);
			}
		} else if(state.equals(NetworkInfo.State.DISCONNECTED)) {
			PwLog.d(TAG,"Received Network state disconnected");
			// Stops the service only when it reports running, so a disconnect with no running
			// service sends no stop request.
			if(CoreService.isRunning()) {
				safedk_Context_stopService(context, new Intent(context, CoreService.class));
			}
		}
	}
	
	/**
	 * Get an {@link IntentFilter} for a CoreReceiver broadcast.
	 */
	public static IntentFilter getIntentFilter() {
		// Matches only the connectivity-change action, which is the one action onReceive reads
		// state from.
		IntentFilter filter = new IntentFilter();
		safedk_IntentFilter_addAction(filter, ConnectivityManager.CONNECTIVITY_ACTION);
		return filter;
	}
	
	/**
	 * One intent per action this receiver handles, currently only the connectivity change.
	 */
	public static Intent[] getIntents() {
		return (new Intent[] {
			new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
		});
	}

	/**
	 * Returns false without calling the platform when the intent is null, otherwise the result of
	 * Context.stopService.
	 */
	public static boolean safedk_Context_stopService(Context p0, Intent p1) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->stopService(Landroid/content/Intent;)Z");
		if (p1 == null) {
			return false;
		}
		return p0.stopService(p1);
	}

	public static void safedk_IntentFilter_addAction(IntentFilter p0, String p1) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/IntentFilter;->addAction(Ljava/lang/String;)V");
		if (p0 == null) {
			return;
		}
		p0.addAction(p1);
	}

	public static String safedk_Intent_getAction(Intent p0) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getAction()Ljava/lang/String;");
		if (p0 == null) {
			// A null intent yields whatever empty object DexBridge produces instead of null.
			return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
		}
		return p0.getAction();
	}

	public static Parcelable safedk_Intent_getParcelableExtra(Intent p0, String p1) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getParcelableExtra(Ljava/lang/String;)Landroid/os/Parcelable;");
		if (p0 == null) {
			return (Parcelable) DexBridge.generateEmptyObject("Landroid/os/Parcelable;");
		}
		return p0.getParcelableExtra(p1);
	}
}
