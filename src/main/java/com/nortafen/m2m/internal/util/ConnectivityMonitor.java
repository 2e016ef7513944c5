package com.nortafen.m2m.internal.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.LocationBridge;
import com.safedk.android.internal.partials.inMarketNetworkBridge;
import com.safedk.android.utils.Logger;

/**
 * {@link android.content.BroadcastReceiver} that listens for network connectivity changes and
 * forwards them to a single global {@link ConnectivityListener}.
 */
public class ConnectivityMonitor extends BroadcastReceiver {
	/**
	 * Describes a callback that occurs during changes in network connectivity.
	 */
	public interface ConnectivityListener {

		/**
		 * Called when there is a network connectivity status change.
		 * @param isConnected Whether the device is connected/connecting to a network.
		 */
		void onNetworkConnectionChanged(boolean isConnected);

	}

	/**
	 * Only one listener is kept; assigning replaces the previous one, and while it is null every
	 * connectivity change is dropped after being computed.
	 */
	public static ConnectivityListener connectivityListener;

	private ConnectivityMonitor(StartTimeStats startTimeStats) {
		super();
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/util/ConnectivityMonitor;-><init>()V");
		DexBridge.startMeasureIfSDKEnabled("com.nortafen.m2m|Lcom/nortafen/m2m/internal/util/ConnectivityMonitor;-><init>()V");
	}

	/**
	 * A missing active network counts as disconnected; "connecting" counts as connected here,
	 * unlike isConnected below.
	 */
	public void onReceiveInternal(Context context, Intent i) {
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = inMarketNetworkBridge.connectivityManagerGetActiveNetworkInfo(cm);
		boolean isConnected = activeNetwork != null && inMarketNetworkBridge.networkInfoIsConnectedOrConnecting(activeNetwork);

		if (connectivityListener != null) {
			connectivityListener.onNetworkConnectionChanged(isConnected);
		}
	}

	/**
	 * Checks whether the device currently has a connected active network.
	 *
	 * @param ctx any context from which to get the system connectivity service from
	 */
	public static boolean isConnected(Context ctx) {
		ConnectivityManager cm = 
				(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = inMarketNetworkBridge.connectivityManagerGetActiveNetworkInfo(cm);

		// Stricter than onReceiveInternal: a network that is still connecting returns false.
		return info != null && inMarketNetworkBridge.networkInfoIsConnected(info);
	}


	/**
	 * The delegating constructor runs startTimeStatsForInit first, so the construction is logged
	 * before the private constructor starts its measurement and this one stops it.
	 */
	public ConnectivityMonitor() {
		this(startTimeStatsForInit());
		StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/internal/util/ConnectivityMonitor;-><init>()V");
	}

	// Logs the construction and returns the shared start-time stats.
	private static StartTimeStats startTimeStatsForInit() {
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/util/ConnectivityMonitor;-><init>()V");
		return StartTimeStats.getInstance();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/util/ConnectivityMonitor;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
		// When the SDK is disabled the broadcast is ignored entirely and the listener is never
		// called.
		if (!DexBridge.isSDKEnabled("com.nortafen.m2m")) {
			return;
		}
		LocationBridge.monitorLocationAccess("com.nortafen.m2m", intent, "onReceive");
		StartTimeStats startTimeStats = StartTimeStats.getInstance();
		startTimeStats.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/util/ConnectivityMonitor;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
		// Measurement wraps only the internal handler, so the time covers the listener callback
		// too.
		onReceiveInternal(context, intent);
		startTimeStats.stopMeasure("Lcom/nortafen/m2m/internal/util/ConnectivityMonitor;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
	}
}
