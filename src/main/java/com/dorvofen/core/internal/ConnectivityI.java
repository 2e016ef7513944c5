package com.dorvofen.core.internal;

import android.content.Context;
import android.net.NetworkInfo;

/**
 * Interface defining utility methods for determining network status
 */
public interface ConnectivityI {

    /**
     * Get details of the network which is currently connected
     *
     * @param context A context.
     *
     * @return A {@link android.net.NetworkInfo} object containing details of the current network connection
     */
    NetworkInfo getNetworkInfo(Context context);

    /**
     * Checks the connectivity state of the active network connection
     *
     * @param context A context.
     *
     * @return False if there is no network connection, true otherwise.
     */
	boolean isConnected(Context context);

    /**
     * Checks the connectivity state of the device's WiFi connection
     *
     * @param context A context.
     *
     * @return {@code true} if WiFi connection exists and is connected, {@code false} otherwise
     */
	boolean isConnectedWifi(Context context);

    /**
     * Checks the connectivity state of the device's mobile data connection
     *
     * @param context A context.
     *
     * @return {@code true} if mobile data connection exists and is connected, {@code false} otherwise
     */
	boolean isConnectedMobile(Context context);

    /**
     * Checks the speed of the device's current connection.
     *
     * @param context A context.
     *
     * @return {@code true} if the connection is fast, {@code false} otherwise
     */
	boolean isConnectedFast(Context context);

    /**
     * @param connectionType Integer value representing type of connection
     * @param connectionSubtype Integer value representing subtype of the connection if connection type is of mobile type
     * @return {@code true}, if connection is of high enough bandwidth to send data, {@code false} otherwise
     */
	boolean isConnectionFast(int connectionType, int connectionSubtype);
}
