/*
 * Downloads two JSON documents for an app ID, each over a Firebase-traced connection opened
 * through PelmeVexNetworkBridge. canTrackID issues a plain GET. downloadManifest uses the
 * PelmeVexNetworkService helpers to send a ManifestRequest built from the Context and read the
 * reply. Both log failures and return null instead of throwing. A successful manifest download
 * also stores an Address parsed from the response headers in the shared Macros instance.
 */
package com.pelmevex.android.network;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelmevex.android.geography.Address;
import com.pelmevex.android.manifest.ManifestRequest;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;
import com.safedk.android.internal.partials.PelmeVexNetworkBridge;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ManifestService extends PelmeVexNetworkService {

     public static JSONObject canTrackID(String url, String appId, Context context) {
        HttpURLConnection connection = null;
        JSONObject data = null;

        try {
            // The app ID is appended with no separator, so the base URL must already end in one;
            // downloadManifest inserts a slash itself.
            URL destinationUrl = new URL(url + appId);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(PelmeVexNetworkBridge.urlOpenConnection(destinationUrl));
            connection.setRequestProperty("User-Agent", Device.getInstance().getUserAgent());
            BufferedInputStream in  = new BufferedInputStream(PelmeVexNetworkBridge.urlConnectionGetInputStream(connection));

            data = new JSONObject(Utils.convertStreamToString(in));
        }
        catch(Exception e){
            Loggy.manifest("Failed to download initmanifest: ", e);
        }
        finally {
            if( connection != null ) PelmeVexNetworkBridge.httpUrlConnectionDisconnect(connection);
            // Returning from finally hands back data on every path: the parsed object on success,
            // or null after any exception has been logged.
            return data;
        }
    }

    public static JSONObject downloadManifest(String url, String appId, Context context) {
        HttpURLConnection urlConnection = null;
        JSONObject data = null;

        try {
            URL destinationUrl = new URL(url + "/" + appId);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(PelmeVexNetworkBridge.urlOpenConnection(destinationUrl));

            // Headers must be set before writeStream opens the output stream, because request
            // properties cannot change once the connection is established.
            setHeadersForConnection(urlConnection);

            // Write
            writeStream(urlConnection, new ManifestRequest(context).toString());

            // Only a 200 reply is parsed. Any other code leaves data null without logging
            // anything.
            if (PelmeVexNetworkBridge.httpUrlConnectionGetResponseCode(urlConnection) == HttpURLConnection.HTTP_OK) {
                // Read
                String manifestJSONStr = readStream(urlConnection);
                data = new JSONObject(manifestJSONStr);
                getLocationFromHeaders(urlConnection);
            }
            PelmeVexNetworkBridge.httpUrlConnectionDisconnect(urlConnection);
        } catch (Exception e) {
            Loggy.manifest( "Failed to download manifest: ", e );
        }

        return data;
    }

    /**
     * Parses location details from the reply headers into a fresh Address and stores it in the
     * Macros singleton, where other code can read it later.
     */
    private static void getLocationFromHeaders(HttpURLConnection urlConnection) {
        Address address = new Address();
        address.parseHeaders(urlConnection);

        //Save it
        Macros.getInstance().setAddress(address);
    };

}
