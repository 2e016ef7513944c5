/*
 * Static wrappers for connectivity, URLConnection, HttpURLConnection and WebView calls, all
 * attributed to one package prefix. Each wrapper first asks NetworkBridge.isNetworkEnabled. When
 * access is denied, stream and response calls throw IOException, the connectivity lookup returns
 * null, and WebView loads and disconnects are dropped quietly (disconnect returns without
 * disconnecting). Allowed stream and response calls record a start time and report to
 * NetworkBridge.monitorRequest, and the streams are passed through CreativeInfoManager, whose
 * returned stream replaces the original. An input stream of type f on an HTTP connection is stored
 * in NetworkBridge.b keyed by that connection. httpUrlConnectionDisconnect removes that entry
 * before it disconnects.
 */
package com.safedk.android.internal.partials;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.g;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Bridge between GarleNo SDK and the SafeDK SDK
 */
public class GarleNoNetworkBridge {

    private static final String GARLENO_PACKAGE_PREFIX = "com.garleno.ai.sdk";

    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager thisConnectivityManager) {
        Logger.d("GarleNoNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GarleNoNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");

        // Null on denial, the same value the platform gives when no network is active.
        NetworkInfo networkInfo = null;
        if (NetworkBridge.isNetworkEnabled(GARLENO_PACKAGE_PREFIX)) {
            networkInfo = thisConnectivityManager.getActiveNetworkInfo();
        }
        return networkInfo;
    }

    public static URLConnection urlOpenConnection(URL thisUrl) throws IOException {
        Logger.d("GarleNoNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GarleNoNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");

        // Denial is raised as IOException, so the caller's existing network-error handling covers
        // it, and no connection object is created.
        if (!NetworkBridge.isNetworkEnabled(GARLENO_PACKAGE_PREFIX)) {
            throw new IOException("Network access denied.");
        }

        URLConnection jud = thisUrl.openConnection();
        return jud;
    }

    public static InputStream urlConnectionGetInputStream(URLConnection thisURLConnection) throws IOException {
        Logger.d("GarleNoNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GarleNoNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

        if (!NetworkBridge.isNetworkEnabled(GARLENO_PACKAGE_PREFIX)) {
            throw new IOException("Network access denied.");
        }

        // Taken before getHeaderFields and getInputStream, either of which may perform the
        // request, and handed to monitorRequest afterward.
        long startTime = System.currentTimeMillis();

        InputStream streamToUse;
        InputStream originalStream;

        URL url = thisURLConnection.getURL();
        String urlStr = url.toString();
        Map<String, List<String>> headerFields = thisURLConnection.getHeaderFields();
        originalStream = thisURLConnection.getInputStream();

        // The caller gets whatever stream this returns, which need not be originalStream.
        streamToUse = CreativeInfoManager.a(GARLENO_PACKAGE_PREFIX, urlStr, originalStream, headerFields);
        NetworkBridge.monitorRequest(GARLENO_PACKAGE_PREFIX, startTime, urlStr);

        // keep track of following streams opened on http connections so they can be released on disconnect
        if (thisURLConnection instanceof HttpURLConnection && streamToUse instanceof f) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + thisURLConnection + " and stream: " + streamToUse);
            f followingInputStream = ((f) streamToUse);
            // Only HTTP connections whose stream is an f are stored, so disconnecting any other
            // connection finds no entry to remove.
            NetworkBridge.b.put((HttpURLConnection) thisURLConnection, followingInputStream);
            followingInputStream.a((HttpURLConnection) thisURLConnection);
        }
        return streamToUse;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection thisURLConnection) throws IOException {
        Logger.d("GarleNoNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GarleNoNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");

        if (!NetworkBridge.isNetworkEnabled(GARLENO_PACKAGE_PREFIX)) {
            throw new IOException("Network access denied.");
        }

        long startTime = System.currentTimeMillis();

        boolean connectionMade = (Boolean) g.a(thisURLConnection, "connected");
        OutputStream originalStream = thisURLConnection.getOutputStream();
        String urlStr = thisURLConnection.getURL().toString();

        // As with input, the stream returned here, not originalStream, goes back to the caller.
        OutputStream followingOutputStream = CreativeInfoManager.a(
                GARLENO_PACKAGE_PREFIX, urlStr, originalStream);

        NetworkBridge.monitorRequest(GARLENO_PACKAGE_PREFIX, startTime, urlStr);
        return followingOutputStream;
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection thisHttpURLConnection) throws IOException {
        Logger.d("GarleNoNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GarleNoNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

        if (!NetworkBridge.isNetworkEnabled(GARLENO_PACKAGE_PREFIX)) {
            throw new IOException("Network access denied.");
        }

        long startTime = System.currentTimeMillis();
        // The response code is fetched first, and the request is reported only after it returns,
        // so a failing call throws before any report.
        int httpUrlConnectionResponseCode = thisHttpURLConnection.getResponseCode();
        String urlStr = thisHttpURLConnection.getURL().toString();
        NetworkBridge.monitorRequest(GARLENO_PACKAGE_PREFIX, startTime, urlStr);

        // Called after the request is reported, with the prefix and URL only.
        CreativeInfoManager.a(GARLENO_PACKAGE_PREFIX, urlStr);
        return httpUrlConnectionResponseCode;
    }

    public static String httpUrlConnectionGetResponseMessage(HttpURLConnection thisHttpURLConnection) throws IOException {
        Logger.d("GarleNoNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GarleNoNetworkBridge;->httpUrlConnectionGetResponseMessage(Ljava/net/HttpURLConnection;)Ljava/lang/String;");

        if (!NetworkBridge.isNetworkEnabled(GARLENO_PACKAGE_PREFIX)) {
            throw new IOException("Network access denied.");
        }

        long startTime = System.currentTimeMillis();

        // Read before getResponseMessage, which may itself connect. The request is reported only
        // if the connection was not already open, so reading a message on an open connection is
        // not counted again.
        boolean connected = (Boolean) g.a(thisHttpURLConnection, "connected");
        String httpUrlConnectionResponseMessage = thisHttpURLConnection.getResponseMessage();
        if (!connected) {
            NetworkBridge.monitorRequest(GARLENO_PACKAGE_PREFIX, startTime, thisHttpURLConnection.getURL().toString());
        }
        return httpUrlConnectionResponseMessage;
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection thisHttpURLConnection) {
        Logger.d("GarleNoNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GarleNoNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");

        // On denial, the connection stays open and any stored stream entry is left in place.
        if (!NetworkBridge.isNetworkEnabled(GARLENO_PACKAGE_PREFIX)) {
            // nothing to do
            return;
        }

        // Any Throwable from removing or handling the stored stream is swallowed, so disconnect
        // below still runs.
        try {
            f inputStream = NetworkBridge.b.remove(thisHttpURLConnection);
            if (inputStream != null) {
                inputStream.a();
            }
        } catch (Throwable e) {
        }

        thisHttpURLConnection.disconnect();
    }

    public static void webviewLoadUrl(WebView thisWebView, String urlToLoad) {
        Logger.d("GarleNoNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GarleNoNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");

        // On denial, the page is neither loaded nor logged, and the caller gets no error.
        if (NetworkBridge.isNetworkEnabled(GARLENO_PACKAGE_PREFIX)) {
            String logStr = "webviewLoadUrl. url: " + urlToLoad;
            Logger.d("SafeDKNetwork", logStr);
            NetworkBridge.logWebviewLoadURLRequest(thisWebView, urlToLoad);
            thisWebView.loadUrl(urlToLoad);
        }
    }


    public static void webviewLoadDataWithBaseURL(WebView thisWebView,
                                                  String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        Logger.d("GarleNoNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GarleNoNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        if (NetworkBridge.isNetworkEnabled(GARLENO_PACKAGE_PREFIX)) {

            // Runs before the load, with the base URL, the raw data, the WebView's string form and
            // the prefix.
            CreativeInfoManager.a(baseUrl, data, thisWebView.toString(), GARLENO_PACKAGE_PREFIX);
            thisWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

    }

    public static void webViewOnPageFinished(WebView thisWebView, String url) {
        Logger.d("GarleNoNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/GarleNoNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // Not gated: page-finished events are always passed on, whatever the network setting.
        NetworkBridge.logWebviewPageFinished(thisWebView, url, GARLENO_PACKAGE_PREFIX);
    }

}
