/*
 * Exchanges JSON with a mediation server and fetches VAST documents. getMediationResponse sends
 * the params object as a request body using the PelmeVexNetworkService helpers. parseResponse then
 * copies Status into a MediationResponse, and copies Payload only on HTTP 200. getVastStream
 * issues a GET, requires HTTP 200, unzips a gzip body and buffers it fully in memory. Both methods
 * throw on failure and disconnect in finally.
 */
package com.pelmevex.android.network;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.utils.Utils;
import com.pelmevex.android.workflow.MediationResponse;
import com.safedk.android.internal.partials.PelmeVexNetworkBridge;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class MediationService extends PelmeVexNetworkService {

    public static MediationResponse getMediationResponse(String baseUrl, JSONObject params) throws Exception {
        MediationResponse mediationResponse = new MediationResponse();
        URL mediationUrl = new URL(baseUrl);
        final HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(PelmeVexNetworkBridge.urlOpenConnection(mediationUrl));

        try {

            // Sets doOutput and the JSON and gzip headers. This must happen before writeStream,
            // since writing opens the connection.
            setHeadersForConnection(connection);

            // Write request params
            writeStream(connection, params.toString());
            String respStr = readStream(connection);

            parseResponse(respStr, mediationResponse, connection);

            return mediationResponse;
        } finally {
            PelmeVexNetworkBridge.httpUrlConnectionDisconnect(connection);
        }
    }

    private static void parseResponse(String responseData, MediationResponse mediationResponse, HttpURLConnection connection) throws Exception {

        // Status comes from the body before the response code is consulted; a reply without Status
        // gets an empty string rather than null.
        JSONObject response = new JSONObject(responseData);
        if (response.has( "Status")) {
            mediationResponse.setStatus( response.getString( "Status" ) );
        }
        else{
            mediationResponse.setStatus("");
        }

        // Any non-200 code clears the payload, leaving only the Status set.
        if (!(PelmeVexNetworkBridge.httpUrlConnectionGetResponseCode(connection) == HttpURLConnection.HTTP_OK)) {
            mediationResponse.setPayload(null);
            return;
        }

        if (response.has( "Payload")) {
            String payload = response.getString( "Payload" );
            // The text "null" and the empty string both mean no payload. Any other text is wrapped
            // as a UTF-8 byte stream that stays readable after the connection is closed.
            if (payload.equals("null") || payload.isEmpty()) {
                mediationResponse.setPayload(null);
            }else {
                final InputStream is = new ByteArrayInputStream(payload.getBytes("UTF-8"));
                mediationResponse.setPayload(is);
            }
        } else {
            mediationResponse.setPayload(null);
        }

    }

    public static InputStream getVastStream(String baseUrl, Map<String, String> params) throws Exception {
        URL mediationUrl = new URL(baseUrl);
        final HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(PelmeVexNetworkBridge.urlOpenConnection(mediationUrl));

        try {
            InputStream inputStream;
            connection.setRequestProperty("User-Agent", Device.getInstance().getUserAgent());

            inputStream = new BufferedInputStream(PelmeVexNetworkBridge.urlConnectionGetInputStream(connection));
            // Any code other than 200 becomes an exception carrying the URL and code, which the
            // finally block still follows with a disconnect.
            if (!(PelmeVexNetworkBridge.httpUrlConnectionGetResponseCode(connection) == HttpURLConnection.HTTP_OK)) {
                throw new Exception(baseUrl + " failed to download. HttpResponse: " + PelmeVexNetworkBridge.httpUrlConnectionGetResponseCode(connection));
            }
            if (isGzipped(connection)) {
                inputStream    = new GZIPInputStream(inputStream);
            }
            // The whole body is read into memory before finally disconnects, so the returned
            // stream never depends on the closed connection.
            final byte[] bytes = Utils.toByteArray(inputStream);

            return new ByteArrayInputStream(bytes);
        } finally {
            PelmeVexNetworkBridge.httpUrlConnectionDisconnect(connection);
        }
    }

}
