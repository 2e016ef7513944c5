/*
 * Fetches an ad server response with a plain GET request and returns the whole body as a string.
 * The connection is opened through PelmeVexNetworkBridge and wrapped for Firebase performance
 * tracing, and any failure, from a malformed URL to a read error, propagates to the caller.
 */
package com.pelmevex.android.network;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.utils.Utils;
import com.safedk.android.internal.partials.PelmeVexNetworkBridge;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdServerService {

    public static String getAdFromAdServer(String adServerURL) throws Exception {
        final URL url = new URL(adServerURL);
        final HttpURLConnection connection;
        final BufferedInputStream inputStream;

        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(PelmeVexNetworkBridge.urlOpenConnection(url));
        try {
            connection.setRequestProperty("User-Agent", Device.getInstance().getUserAgent());

            inputStream  = new BufferedInputStream(PelmeVexNetworkBridge.urlConnectionGetInputStream(connection));
            return Utils.convertStreamToString(inputStream);
        } finally {
            // Runs whether reading succeeded or threw, so the connection is released on both
            // paths.
            PelmeVexNetworkBridge.httpUrlConnectionDisconnect(connection);
        }
    }
}
