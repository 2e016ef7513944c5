/*
 * Reads the active network through ConnectivityManager on each call.
 */
package io.presage.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The type of the active network (ConnectivityManager.TYPE_*), or -1 when there is none.
 */
public final class NetworkState {
    private NetworkState() {
    }

    public static int getState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none. For example, Wi-Fi that is
        // still connecting gives -1, and connected Wi-Fi gives TYPE_WIFI (1).
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
